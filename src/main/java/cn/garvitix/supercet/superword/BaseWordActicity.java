/*
 * Base activity for the word screens, with helpers that fill a shared title bar and a default
 * click handler whose only case finishes the activity on the back button.
 */
package cn.garvitix.supercet.superword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garvitix.supercet.R;

public class BaseWordActicity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	/**
	 * 设置Activity的标题
	 * @param title
	 */
	public void setMyTitle(String title){
		// The title-bar views are looked up in the current content view, so a subclass must call
		// setContentView with a layout holding them before using these helpers.
		TextView titleView = (TextView) findViewById(R.id.tv_word_title);
		titleView.setText(title);
	}
	/**
	 * 在右边放一张图片
	 * @param resource 图片的资源id
	 */
	public void setMyTitleRight(int resource){
		Button titleRightBtn = (Button) findViewById(R.id.btn_title_right_image);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(resource);
		
	}
	/**
	 * 在右边放一个带文字和背景的按钮
	 * @param text
	 * 				text文字
	 * @param resource
	 * 				resource资源id
	 */
	public void setMyTitleRight(String text, int resource){
		// This uses the text button, which is separate from the image-only button shown by the
		// other overload.
		Button titleRightBtn = (Button) findViewById(R.id.btn_title_right_text);
		titleRightBtn.setText(text);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(resource);
	}
	public void MyOnClick(View v){
		switch(v.getId()){
		case R.id.btn_word_back: // 返回
			finish();
		break;
		
		}
	}
}
