/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.view;

import cn.garvitix.supercet.ycreader.view.TitleView;

/** Drawing surface handed to the view's painters. */
public abstract class ZLPaintContext {
	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getStringWidth2(String text);

	public abstract void drawDottedline(int x1, int y1, int x2, int y2);

	/** Draws text with its baseline at y; a null text draws nothing. */
	public abstract void drawString2(int x, int y, float textSize, String text, TitleView.TextType type);

	/** Draws the page-bookmark ribbon at the top of the page, starting at x. */
	public abstract void drawBookMark(int x);
}
