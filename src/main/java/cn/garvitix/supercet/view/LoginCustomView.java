/*
 * Forwards each size change of this layout to one optional listener before the normal
 * RelativeLayout handling runs.
 */
package cn.garvitix.supercet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 *自定义佈局 监听界面变化
 */
public class LoginCustomView extends RelativeLayout {

	private OnSizeChangeListener mOnSizeChangeLinstener;
	
	public LoginCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener sees the new and old sizes before super updates anything, so a shrinking
		// height can be seen as soon as the layout changes.
		if (mOnSizeChangeLinstener != null) {
			mOnSizeChangeLinstener.onSizeChanged(w, h, oldw, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeLinstener) {
		this.mOnSizeChangeLinstener = onSizeChangeLinstener;
	}

	/**
	 * 当大小发生变化时的回调接口
	 */
	public interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
