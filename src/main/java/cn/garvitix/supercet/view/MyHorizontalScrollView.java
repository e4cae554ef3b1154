/*
 * Holds an activity, a content row and a screen width for code that uses this scroll view.
 */
package cn.garvitix.supercet.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private Activity activity;
	private LinearLayout ll_content;
	private int screenWidth;
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/** 设置必要参数 **/
	public void setParam(Activity act, LinearLayout linearLayout, int screenW) {
		this.activity = act;
		this.ll_content = linearLayout;
		this.screenWidth = screenW;
	}

	public Activity getActivity() {
		return activity;
	}

	public LinearLayout getLl_content() {
		return ll_content;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
}
