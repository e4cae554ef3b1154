/*
 * Global static cache for session values and screen metrics, plus dp, px and sp converters that
 * round by adding 0.5 before truncating to int. initScreenInfo fills SCREENT_W, SCREENT_H and
 * DENSITY and must run before dip2pxY2 or the Y cases of dip2px2. Those measure from the screen
 * bottom and would otherwise subtract from 0. Several converters also overwrite a shared static
 * field with their latest result.
 */
package cn.garvitix.supercet;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import cn.garvitix.supercet.bean.Person;

public class InfoApp {

	/**
	 * 全局数据缓存
	 */
	public static long time = 0;
	public static String key = null;
	public static Person USER;
	/**
	 * Reused buffer that initScreenInfo fills in place on every call.
	 */
	public static DisplayMetrics myMetrics = new DisplayMetrics();

	public static int SCREENT_W;
	public static int SCREENT_H;

	public static float DENSITY;

	

	public static void initScreenInfo(Activity act) {
	
		act.getWindowManager().getDefaultDisplay().getMetrics(myMetrics);

		SCREENT_W = myMetrics.widthPixels;
		SCREENT_H = myMetrics.heightPixels;
		DENSITY = myMetrics.density;
	}

	/**
	 * Hold the latest results of dip2pxY, dip2pxX and dip2pxTextSize; each call overwrites them.
	 */
	public static int dipY;
	public static int dipX;
	public static float textSize;

	public static int topMargin;
	public static int bottomMargin;
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2pxY(Context context, float dpValue) {
		// Example: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.0, truncated to 23.
		final float scale = context.getResources().getDisplayMetrics().density;
		dipY = (int) (dpValue * scale + 0.5f);

		return dipY;
	}

	public static int dip2pxX(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		dipX = (int) (dpValue * scale + 0.5f);

		return dipX;
	}

	public static int dip2pxY2(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		// Turns a dp distance from the bottom into a y measured from the top: 50 dp at density 3
		// is 150 px, so with SCREENT_H 1920 the result is 1770.
		return SCREENT_H - (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dpValue * scale + 0.5f);
	}

	public static float dip2pxTextSize(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Kept as float, so the 0.5 stays in the result: 14 dp at density 2 returns 28.5.
		textSize = dpValue * scale + 0.5f;
		return textSize;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 的单位
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp 的单位
	 */
	public static int px2sp(Context context, float pxValue) {
		// Uses scaledDensity, which follows the user's font-size setting, unlike the dp
		// converters.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int dip_startX_head;
	public static int dip_startY_head;
	public static int dip_endX_head;
	public static int dip_endY_head;
	public static int dip_startX_main;
	public static int dip_startY_main;
	public static int dip_endX_main;
	public static int dip_endY_main;
	public static int dip_startX_content;
	public static int dip_startY_content;
	public static int dip_endX_content;
	public static int dip_endY_content;
	public static int dip_startX_time;
	public static int dip_startY_time;

	/**
	 * Writes one coordinate chosen by what: odd codes 1 to 13 store an X in px, even codes 2 to 14
	 * store SCREENT_H minus the px value, and any other code changes nothing.
	 */
	public static void dip2px2(Context context, float dpValue, int what) {
		final float scale = context.getResources().getDisplayMetrics().density;
		switch (what) {
		case 1:
			dip_startX_head = (int) (dpValue * scale + 0.5f);
			break;
		case 2:
			dip_startY_head = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 3:
			dip_endX_head = (int) (dpValue * scale + 0.5f);
			break;
		case 4:
			dip_endY_head = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 5:
			dip_startX_main = (int) (dpValue * scale + 0.5f);
			break;
		case 6:
			dip_startY_main = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 7:
			dip_endX_main = (int) (dpValue * scale + 0.5f);
			break;
		case 8:
			dip_endY_main = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 9:
			dip_startX_content = (int) (dpValue * scale + 0.5f);
			break;
		case 10:
			dip_startY_content = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 11:
			dip_endX_content = (int) (dpValue * scale + 0.5f);
			break;
		case 12:
			dip_endY_content = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		case 13:
			dip_startX_time = (int) (dpValue * scale + 0.5f);
			break;
		case 14:
			dip_startY_time = SCREENT_H - (int) (dpValue * scale + 0.5f);
			break;
		}

	}

}
