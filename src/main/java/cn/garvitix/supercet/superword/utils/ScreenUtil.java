/*
 * Reads screen size and density from the context's display metrics. dip2px multiplies by density
 * and adds 0.5, so truncation to int rounds to the nearest pixel.
 */
package cn.garvitix.supercet.superword.utils;

import android.content.Context;

/**
 * 屏幕尺寸和 dip 换算
 */
public class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 9 dp at density 1.5 gives 13.5 + 0.5 = 14.0, which becomes 14.
		return (int) (dpValue * scale + 0.5f);
	}
}
