/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import cn.garvitix.supercet.ycreader.view.BookMarkView;

import java.util.List;

import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * Shows the current page of the application's text view as plain text, one line of the layout
 * a line here, with the search hits and the selection highlighted; the view paints the header
 * and footer over it. A horizontal swipe turns the page, a downward pull hands over to the
 * parent BookMarkView, a long press selects and a tap goes to the view.
 */
public class ZLAndroidWidget extends TextView implements ZLViewWidget {
	private static final int MARK_COLOR = 0xFFFFE082;
	private static final int SELECTION_COLOR = 0xFF90CAF9;

	private final int myTouchSlop;
	private float myDownX;
	private float myDownY;
	private boolean myPulled;
	private boolean myLongPressed;
	private ZLView.Direction myManualDirection;
	private int myManualStart;

	private final Runnable myLongPress = new Runnable() {
		public void run() {
			myLongPressed = true;
			final ZLTextView view = textView();
			// Each line of the page is one line of this view.
			final int line = (int) ((myDownY - getTotalPaddingTop() + getScrollY()) / getLineHeight());
			if (view instanceof FBView) {
				((FBView) view).onFingerLongPress(line, (int) myDownX, (int) myDownY);
			}
		}
	};

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		myTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		final int side = (int) (16 * getResources().getDisplayMetrics().density);
		final int band = (int) (40 * getResources().getDisplayMetrics().density);
		setPadding(side, band, side, band);
		setGravity(Gravity.TOP | Gravity.LEFT);
	}

	public ZLAndroidWidget(Context context) {
		this(context, null);
	}

	private ZLTextView textView() {
		final ZLApplication application = ZLApplication.Instance();
		final ZLView view = application != null ? application.getCurrentView() : null;
		return view instanceof ZLTextView ? (ZLTextView) view : null;
	}

	/** Takes the colours and the font size from the view again. */
	public void reset() {
		final ZLTextView view = textView();
		if (view != null) {
			setBackgroundColor(0xFF000000 | view.getBackgroundColor().intValue());
			setTextColor(0xFF000000 | view.getTextColor().intValue());
			setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getFontSize());
		}
	}

	/** Shows the view's current page. */
	public void repaint() {
		final ZLTextView view = textView();
		final ZLTextPage page = view != null ? view.getCurrentPage() : null;
		final SpannableStringBuilder text = new SpannableStringBuilder();
		if (page != null) {
			final List<ZLTextMark> marks = view.getModel().getMarks();
			final ZLTextPosition selectionStart = view.getSelectionStartPosition();
			final ZLTextPosition selectionEnd = view.getSelectionEndPosition();
			for (int i = 0; i < page.Lines.size(); ++i) {
				final ZLTextPage.Line line = page.Lines.get(i);
				if (i > 0) {
					text.append('\n');
				}
				final int base = text.length() - line.Start;
				text.append(view.getModel().getParagraphText(line.Paragraph), line.Start, line.End);
				for (ZLTextMark mark : marks) {
					if (mark.ParagraphIndex == line.Paragraph) {
						highlight(text, base, line, mark.Offset, mark.Offset + mark.Length, MARK_COLOR);
					}
				}
				if (selectionStart != null && selectionStart.getParagraphIndex() <= line.Paragraph
						&& line.Paragraph <= selectionEnd.getParagraphIndex()) {
					final int from = selectionStart.getParagraphIndex() == line.Paragraph ? selectionStart.getElementIndex() : 0;
					final int to = selectionEnd.getParagraphIndex() == line.Paragraph ? selectionEnd.getElementIndex() + 1 : line.End;
					highlight(text, base, line, from, to, SELECTION_COLOR);
				}
			}
		}
		setText(text);
		invalidate();
	}

	private static void highlight(SpannableStringBuilder text, int base, ZLTextPage.Line line, int from, int to, int color) {
		from = Math.max(from, line.Start);
		to = Math.min(to, line.End);
		if (from < to) {
			text.setSpan(new BackgroundColorSpan(color), base + from, base + to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final ZLTextView view = textView();
		if (view != null) {
			view.setTextAreaWidth(w - getPaddingLeft() - getPaddingRight());
			repaint();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final ZLTextView view = textView();
		if (view != null) {
			view.paint(new ZLAndroidPaintContext(canvas, getWidth(), getHeight(), getCurrentTextColor(),
					getTextSize() * 0.7f, getResources().getDisplayMetrics().density), ZLView.PageIndex.current);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final ZLTextView view = textView();
		if (view == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				myDownX = event.getX();
				myDownY = event.getY();
				myPulled = false;
				myLongPressed = false;
				postDelayed(myLongPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE: {
				final float dx = event.getX() - myDownX;
				final float dy = event.getY() - myDownY;
				if (Math.abs(dx) > myTouchSlop || Math.abs(dy) > myTouchSlop) {
					removeCallbacks(myLongPress);
				}
				if (!myPulled && !myLongPressed && dy > myTouchSlop && dy > Math.abs(dx)
						&& getParent() instanceof BookMarkView) {
					myPulled = true;
					((BookMarkView) getParent()).setStartVerticalScroll(true);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				removeCallbacks(myLongPress);
				final float dx = event.getX() - myDownX;
				if (myPulled || myLongPressed) {
					break;
				}
				if (Math.abs(dx) > myTouchSlop * 4) {
					startAnimatedScrolling(dx < 0 ? ZLView.PageIndex.next : ZLView.PageIndex.previous,
							ZLView.Direction.rightToLeft, 0);
				} else if (Math.abs(event.getY() - myDownY) <= myTouchSlop) {
					view.onFingerSingleTap((int) event.getX(), (int) event.getY(), getWidth());
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(myLongPress);
				break;
		}
		return true;
	}

	/**
	 * Only the direction and the starting coordinate are recorded, and nothing is drawn while the
	 * finger moves. FBReader's own widget instead starts a page animation that follows the finger.
	 */
	public void startManualScrolling(int x, int y, ZLView.Direction direction) {
		myManualDirection = direction;
		myManualStart = direction == ZLView.Direction.up || direction == ZLView.Direction.down ? y : x;
	}

	/** Turns the page once the finger has gone a third of the widget from where it started. */
	public void scrollManuallyTo(int x, int y) {
		if (myManualDirection == null) {
			return;
		}
		final boolean vertical = myManualDirection == ZLView.Direction.up || myManualDirection == ZLView.Direction.down;
		final int shift = (vertical ? y : x) - myManualStart;
		if (Math.abs(shift) > (vertical ? getHeight() : getWidth()) / 3) {
			myManualDirection = null;
			startAnimatedScrolling(shift < 0 ? ZLView.PageIndex.next : ZLView.PageIndex.previous, null, 0);
		}
	}

	/** Turns to the page at once (the stand-in does not animate). */
	public void startAnimatedScrolling(ZLView.PageIndex pageIndex, int x, int y, ZLView.Direction direction, int speed) {
		startAnimatedScrolling(pageIndex, direction, speed);
	}

	/**
	 * Direction and speed are ignored here, and the page turns at once when the view can scroll.
	 * FBReader's own widget animates the turn in the given direction at the given speed.
	 */
	public void startAnimatedScrolling(ZLView.PageIndex pageIndex, ZLView.Direction direction, int speed) {
		final ZLTextView view = textView();
		if (view != null && view.canScroll(pageIndex)) {
			view.onScrollingFinished(pageIndex);
			repaint();
		}
	}

	/** Ends a manual scroll: the page turns if the finger ended a third of the widget away. */
	public void startAnimatedScrolling(int x, int y, int speed) {
		scrollManuallyTo(x, y);
		myManualDirection = null;
	}
}
