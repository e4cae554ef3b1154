/*
 * Static layout values shared across the reader's drawing code, plus a scale factor taken from the
 * screen size.
 */
package cn.garvitix.supercet.ycreader.activity;

import cn.garvitix.supercet.InfoApp;

public class InfoGarviTix {
	/** 首页用到的书名*/
	public static String BOOK_NAME;
	/** 图片下划线，起始y轴值*/
	public static int dip_dotted_startY;
	/** 标题栏 起始y轴值*/
	public static int dip_title_startY;
	
	/** 标题栏 隐藏状态下显示为0、显示状态status的高度 */
	public static int statusBarH;
	/** 虚点宽度*/
	public static float dotted_strokeWidth;
	
	/**四边距的距离屏幕的边距*/
	public static int topMargin;  
	public static int bottomMargin;  

	/*图片基准宽度*/
	public static final float IMAGE_BASE_W=480f;
	/** 屏幕横竖屏适配系数*/
	public static float getCoefficient(){
		// Scales by the shorter screen side over 480; for example a 720 by 1280 portrait screen
		// gives 720/480 = 1.5.
		return  InfoApp.SCREENT_H>InfoApp.SCREENT_W? InfoApp.SCREENT_W/IMAGE_BASE_W :  InfoApp.SCREENT_H/IMAGE_BASE_W;
	}
	
	public static final float PARAGRAPH_SPACE=2;
	
}
