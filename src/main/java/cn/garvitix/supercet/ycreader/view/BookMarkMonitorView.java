/*
 * A plain Android View that satisfies the ZLViewWidget interface with empty bodies, so reset,
 * repaint and every scrolling request are accepted and ignored. The three constructors pass
 * straight through to View, so it can be created from code or inflated from XML with or without a
 * default style.
 */
package cn.garvitix.supercet.ycreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public class BookMarkMonitorView extends View implements ZLViewWidget {
	public BookMarkMonitorView(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
	}

	public BookMarkMonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookMarkMonitorView(Context context) {
		super(context);
	}
	@Override
	public void reset() {

	}

	@Override
	public void repaint() {

	}

	@Override
	public void startManualScrolling(int x, int y, ZLView.Direction direction) {

	}

	@Override
	public void scrollManuallyTo(int x, int y) {

	}

	@Override
	public void startAnimatedScrolling(ZLView.PageIndex pageIndex, int x, int y, ZLView.Direction direction, int speed) {

	}

	@Override
	public void startAnimatedScrolling(ZLView.PageIndex pageIndex, ZLView.Direction direction, int speed) {

	}

	@Override
	public void startAnimatedScrolling(int x, int y, int speed) {

	}
}
