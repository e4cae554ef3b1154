/*
 * Draws a reader page footer on a paint context: a dotted line between startLeft and endRight, the
 * "current/total " page counter ending at endRight, and the current HH:mm time at startLeft.
 * setFBReaderApp must be called before drawFoot, because drawFoot dereferences the static
 * mFBReaderApp. Vertical positions and text size come from static fields of InfoGarviTix and
 * InfoApp.
 */
package cn.garvitix.supercet.ycreader.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.utils.DateUtils;
import cn.garvitix.supercet.ycreader.activity.InfoGarviTix;
import cn.garvitix.supercet.ycreader.view.TitleView.TextType;

import java.util.Date;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public class FootView {
	private static final String tag = "cn.garvitix.wanxue.ycreader.view.FootView";
	private static FBReaderApp mFBReaderApp;

	public static void setFBReaderApp(FBReaderApp fbReaderApp) {
		mFBReaderApp = fbReaderApp;
	}

	public static void drawFoot(ZLPaintContext pContext, int CurrentPage,
			int PagesNum, int startLeft, int endRight)
	{
		Paint lPaint = new Paint();
		lPaint.setColor(Color.BLACK);
		Paint redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStyle(Style.STROKE);
		
		Paint bluePaint = new Paint();
		bluePaint.setColor(Color.BLUE);
		mFBReaderApp.getBatteryLevel();
		StringBuilder sb = new StringBuilder();
		sb.append(CurrentPage);
		sb.append("/");
		sb.append(PagesNum);
		sb.append(" ");
		// The trailing space is part of the measured string, so "3/120 " is drawn starting at
		// endRight minus its full width, leaving a space's gap before endRight.
		int width = pContext.getStringWidth2(sb.toString());
		
		int startY1 = InfoGarviTix.dip_dotted_startY ;
		pContext.drawDottedline(startLeft, startY1, endRight, startY1);
		pContext.drawString2(endRight - width, InfoApp.dip_startY_time,
				InfoApp.textSize, sb.toString(), TextType.Foot);
	
		// The clock is read on each draw, so the footer shows the time at which the page was last
		// rendered.
		String time = DateUtils.formatDate(new Date(System.currentTimeMillis()),"HH:mm");
		pContext.drawString2(startLeft,InfoApp.dip_startY_time, InfoApp.textSize, time, TextType.Foot);
	}
}
