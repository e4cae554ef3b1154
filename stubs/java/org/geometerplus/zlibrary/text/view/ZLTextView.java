/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;

/**
 * Lays the model's paragraphs out in lines and pages and keeps the current page and the
 * selection. A line holds as many characters as fit the text area width, a CJK character taking
 * the font size and any other three fifths of it, not breaking a word of spaced text; each
 * paragraph starts a new line and a page holds LINES_PER_PAGE lines.
 */
public abstract class ZLTextView extends ZLView {
	public static final int LINES_PER_PAGE = 20;

	public static class PagePosition {
		public final int Current;
		public final int Total;

		PagePosition(int current, int total) {
			Current = current;
			Total = total;
		}
	}

	private ZLTextPlainModel myModel;
	private final ArrayList<ZLTextPage> myPages = new ArrayList<ZLTextPage>();
	private int myCurrentPage;
	private int myTextAreaWidth;
	private ZLTextPosition mySelectionStart;
	private ZLTextPosition mySelectionEnd;

	protected ZLTextView(ZLApplication application) {
		super(application);
	}

	/** Font size in pixels. */
	public abstract int getFontSize();

	public abstract ZLColor getBackgroundColor();

	public abstract ZLColor getTextColor();

	/** Width used for lines until the widget reports its own. */
	protected abstract int getDefaultTextAreaWidth();

	public synchronized void setModel(ZLTextPlainModel model) {
		myModel = model;
		myPages.clear();
		myCurrentPage = 0;
		mySelectionStart = null;
		mySelectionEnd = null;
	}

	public ZLTextPlainModel getModel() {
		return myModel;
	}

	public synchronized void setTextAreaWidth(int width) {
		if (width > 0 && width != myTextAreaWidth) {
			myTextAreaWidth = width;
			clearCaches();
		}
	}

	/** Lays the text out again (after a font or size change), staying at the same place. */
	public synchronized void clearCaches() {
		final ZLTextPosition position = myPages.isEmpty() ? null : getStartCursor();
		myPages.clear();
		myCurrentPage = 0;
		if (position != null) {
			gotoPosition(position);
		}
	}

	private List<ZLTextPage> pages() {
		if (myPages.isEmpty() && myModel != null) {
			final int width = myTextAreaWidth > 0 ? myTextAreaWidth : getDefaultTextAreaWidth();
			final int fontSize = Math.max(1, getFontSize());
			List<ZLTextPage.Line> lines = new ArrayList<ZLTextPage.Line>();
			for (int p = 0; p < myModel.getParagraphsNumber(); ++p) {
				final String text = myModel.getParagraphText(p);
				int start = 0;
				do {
					final int end = breakLine(text, start, width, fontSize);
					lines.add(new ZLTextPage.Line(p, start, end));
					start = end;
					if (lines.size() == LINES_PER_PAGE) {
						myPages.add(new ZLTextPage(lines));
						lines = new ArrayList<ZLTextPage.Line>();
					}
				} while (start < text.length());
			}
			if (!lines.isEmpty() || myPages.isEmpty()) {
				myPages.add(new ZLTextPage(lines));
			}
		}
		return myPages;
	}

	private static int breakLine(String text, int start, int width, int fontSize) {
		final int length = text.length();
		int i = start;
		int lineWidth = 0;
		int lastBreak = -1;
		while (i < length) {
			final char c = text.charAt(i);
			final int charWidth = c < 0x2E80 ? Math.max(1, fontSize * 3 / 5) : fontSize;
			if (i > start && lineWidth + charWidth > width) {
				break;
			}
			lineWidth += charWidth;
			++i;
			if (c == ' ' || c >= 0x2E80) {
				lastBreak = i;
			}
		}
		// A line does not end inside a word of spaced text when it can end before that word.
		if (i < length && isSpacedWordChar(text.charAt(i)) && isSpacedWordChar(text.charAt(i - 1))
				&& lastBreak > start) {
			i = lastBreak;
		}
		return i;
	}

	private static boolean isSpacedWordChar(char c) {
		return c != ' ' && c < 0x2E80;
	}

	public synchronized ZLTextPage getCurrentPage() {
		final List<ZLTextPage> pages = pages();
		return pages.isEmpty() ? null : pages.get(myCurrentPage);
	}

	public ZLTextPosition getStartCursor() {
		final ZLTextPage page = getCurrentPage();
		return page != null ? page.StartCursor : new ZLTextPosition(0, 0, 0);
	}

	public ZLTextPosition getEndCursor() {
		final ZLTextPage page = getCurrentPage();
		return page != null ? page.EndCursor : new ZLTextPosition(0, 0, 0);
	}

	/** Goes to the page that holds the position. */
	public synchronized void gotoPosition(ZLTextPosition position) {
		final List<ZLTextPage> pages = pages();
		int index = 0;
		for (int i = 1; i < pages.size() && pages.get(i).StartCursor.compareTo(position) <= 0; ++i) {
			index = i;
		}
		myCurrentPage = index;
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		gotoPosition(new ZLTextPosition(paragraphIndex, elementIndex, charIndex));
	}

	public synchronized void gotoHome() {
		myCurrentPage = 0;
	}

	/** Goes to page 1..Total; numbers outside are taken as the nearest end. */
	public synchronized void gotoPage(int page) {
		final int total = pages().size();
		myCurrentPage = Math.max(0, Math.min(total - 1, page - 1));
	}

	public synchronized PagePosition pagePosition() {
		return new PagePosition(myCurrentPage + 1, pages().size());
	}

	@Override
	public synchronized boolean canScroll(PageIndex pageIndex) {
		switch (pageIndex) {
			case previous:
				return myCurrentPage > 0;
			case next:
				return myCurrentPage < pages().size() - 1;
			default:
				return true;
		}
	}

	@Override
	public synchronized void onScrollingFinished(PageIndex pageIndex) {
		if (canScroll(pageIndex)) {
			if (pageIndex == PageIndex.previous) {
				--myCurrentPage;
			} else if (pageIndex == PageIndex.next) {
				++myCurrentPage;
			}
		}
	}

	/** Selects the whole paragraph shown on the given line of the current page. */
	public synchronized boolean selectLine(int lineIndex) {
		final ZLTextPage page = getCurrentPage();
		if (page == null || lineIndex < 0 || lineIndex >= page.Lines.size()) {
			return false;
		}
		final int paragraph = page.Lines.get(lineIndex).Paragraph;
		final int length = myModel.getParagraphText(paragraph).length();
		mySelectionStart = new ZLTextPosition(paragraph, 0, 0);
		mySelectionEnd = new ZLTextPosition(paragraph, Math.max(0, length - 1), 0);
		return true;
	}

	public synchronized void clearSelection() {
		mySelectionStart = null;
		mySelectionEnd = null;
	}

	/** First selected character, or null when nothing is selected. */
	public ZLTextPosition getSelectionStartPosition() {
		return mySelectionStart;
	}

	/** Last selected character, or null when nothing is selected. */
	public ZLTextPosition getSelectionEndPosition() {
		return mySelectionEnd;
	}

	/** The selected text with paragraphs joined by new lines; "" when nothing is selected. */
	public synchronized String getSelectedText() {
		if (mySelectionStart == null || myModel == null) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		for (int p = mySelectionStart.getParagraphIndex(); p <= mySelectionEnd.getParagraphIndex(); ++p) {
			final String text = myModel.getParagraphText(p);
			final int from = p == mySelectionStart.getParagraphIndex() ? mySelectionStart.getElementIndex() : 0;
			final int to = p == mySelectionEnd.getParagraphIndex()
					? Math.min(text.length(), mySelectionEnd.getElementIndex() + 1) : text.length();
			if (builder.length() > 0) {
				builder.append('\n');
			}
			builder.append(text, from, to);
		}
		return builder.toString();
	}

	/** Drops the search marks and shows the page without them. */
	public void clearFindResults() {
		if (myModel != null) {
			myModel.removeAllMarks();
		}
		repaintWidget();
	}

	protected final void repaintWidget() {
		final ZLViewWidget widget = Application.getViewWidget();
		if (widget != null) {
			widget.repaint();
		}
	}
}
