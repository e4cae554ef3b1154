/*
 * Draws a page header from static state: setFBReaderApp stores the reader and copies the header
 * position and text size from InfoApp, and must run before drawTitle.
 */
package cn.garvitix.supercet.ycreader.view;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.ycreader.activity.InfoGarviTix;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public class TitleView {
	
	private static float textSize;
	private static int y;
	private static FBReaderApp mFBReaderApp;
	
	
	public static void initData() {
		y = InfoApp.dipY;
		textSize = InfoApp.textSize;
	}

	public static void setFBReaderApp(FBReaderApp fbReaderApp){
		mFBReaderApp = fbReaderApp;
		initData();
	}
	
	public static void drawTitle(ZLPaintContext context ,int left, int right){
		// The current table-of-contents entry's text is drawn when there is one, otherwise the
		// book name.
		if(mFBReaderApp.getCurrentTOCElement() != null){
			String tocText = mFBReaderApp.getCurrentTOCElement().getText();
			context.drawString2(left, y, textSize, tocText, TextType.Title);
		}else{
			context.drawString2(left, y, textSize, InfoGarviTix.BOOK_NAME, TextType.Title);
		}
		// A dotted rule spans from left to right at the title start height.
		context.drawDottedline(left, InfoGarviTix.dip_title_startY, right, InfoGarviTix.dip_title_startY);
		
	}
	
	public enum TextType{
		Title,
		Foot
	}
}
