/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.view;

import org.geometerplus.zlibrary.core.application.ZLApplication;

/** A view the widget shows: it paints over the widget and takes the taps and page turns. */
public abstract class ZLView {
	public enum PageIndex {
		previous, current, next
	}

	public enum Direction {
		leftToRight, rightToLeft, up, down
	}

	public final ZLApplication Application;

	protected ZLView(ZLApplication application) {
		Application = application;
	}

	/** Paints what lies over the page text (header, footer, marks). */
	public abstract void paint(ZLPaintContext context, PageIndex pageIndex);

	public abstract boolean canScroll(PageIndex pageIndex);

	/** Turns to the previous or the next page; current does nothing. */
	public abstract void onScrollingFinished(PageIndex pageIndex);

	/** A tap at (x, y) on a widget of the given width. */
	public abstract boolean onFingerSingleTap(int x, int y, int width);
}
