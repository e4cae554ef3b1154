/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import cn.garvitix.supercet.ycreader.view.TitleView;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;

/** Paints on a canvas in the text colour: titles bold, footers plain, a red bookmark ribbon. */
public final class ZLAndroidPaintContext extends ZLPaintContext {
	private final Canvas myCanvas;
	private final int myWidth;
	private final int myHeight;
	private final Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myLinePaint = new Paint();
	private final Paint myMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int myMarkWidth;

	ZLAndroidPaintContext(Canvas canvas, int width, int height, int textColor, float textSize, float density) {
		myCanvas = canvas;
		myWidth = width;
		myHeight = height;
		myTextPaint.setColor(textColor);
		myTextPaint.setTextSize(textSize);
		myLinePaint.setColor(textColor);
		myLinePaint.setStyle(Paint.Style.STROKE);
		myLinePaint.setPathEffect(new DashPathEffect(new float[] { 2 * density, 2 * density }, 0));
		myMarkPaint.setColor(0xFFD32F2F);
		myMarkWidth = (int) (12 * density);
	}

	@Override
	public int getWidth() {
		return myWidth;
	}

	@Override
	public int getHeight() {
		return myHeight;
	}

	@Override
	public int getStringWidth2(String text) {
		return (int) myTextPaint.measureText(text);
	}

	@Override
	public void drawDottedline(int x1, int y1, int x2, int y2) {
		myCanvas.drawLine(x1, y1, x2, y2, myLinePaint);
	}

	@Override
	public void drawString2(int x, int y, float textSize, String text, TitleView.TextType type) {
		if (text == null) {
			return;
		}
		final float oldSize = myTextPaint.getTextSize();
		if (textSize > 0) {
			myTextPaint.setTextSize(textSize);
		}
		myTextPaint.setFakeBoldText(type == TitleView.TextType.Title);
		myCanvas.drawText(text, x, y, myTextPaint);
		myTextPaint.setTextSize(oldSize);
	}

	@Override
	public void drawBookMark(int x) {
		final Path ribbon = new Path();
		ribbon.moveTo(x, 0);
		ribbon.lineTo(x + myMarkWidth, 0);
		ribbon.lineTo(x + myMarkWidth, 2 * myMarkWidth);
		ribbon.lineTo(x + myMarkWidth / 2f, 1.5f * myMarkWidth);
		ribbon.lineTo(x, 2 * myMarkWidth);
		ribbon.close();
		myCanvas.drawPath(ribbon, myMarkPaint);
	}
}
