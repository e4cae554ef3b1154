package cn.garvitix.supercet.superword.view;

/**
 * Notified when wheel scrolling starts and when it finishes.
 */
public interface OnWheelScrollListener
{
	/**
	 * 开始滚动
	 * 
	 * @param wheel
	 *            WheelView
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 *滚动完毕
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
