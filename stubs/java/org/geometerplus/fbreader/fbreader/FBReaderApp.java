/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.fbreader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/** The reader application: the open book, its view and its bookmarks (kept by the collection). */
public final class FBReaderApp extends ZLApplication {
	/** The popup shown after a jump to a search hit; hiding it drops the marks. */
	public static final String SEARCH_POPUP = "TextSearchPopup";

	public final ZLStringOption TextSearchPatternOption = new ZLStringOption("TextSearch", "Pattern", "");
	public final BookCollectionShadow Collection;
	public final FBView BookTextView;
	public volatile BookModel Model;

	public FBReaderApp(BookCollectionShadow collection) {
		Collection = collection;
		BookTextView = new FBView(this);
	}

	/** Reads the book and shows it at the stored position, or at its start. */
	public void openBook(Book book) throws IOException {
		Model = BookModel.createModel(book);
		BookTextView.setModel(Model.getTextModel());
		final ZLTextPosition position = Collection.getStoredPosition(book.getId());
		if (position != null) {
			BookTextView.gotoPosition(position);
		}
		setView(BookTextView);
	}

	public void storePosition() {
		if (Model != null) {
			Collection.storePosition(Model.Book.getId(), BookTextView.getStartCursor());
		}
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public void showBookTextView() {
		setView(BookTextView);
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	@Override
	public void hideActivePopup() {
		if (SEARCH_POPUP.equals(getActivePopup())) {
			BookTextView.clearFindResults();
		}
		super.hideActivePopup();
	}

	/** The headings in pre-order. */
	public List<TOCTree> getTOCList() {
		final List<TOCTree> list = new ArrayList<TOCTree>();
		if (Model != null) {
			for (int i = 1; i < Model.TOCTree.getSize(); ++i) {
				list.add(Model.TOCTree.getTreeByParagraphNumber(i));
			}
		}
		return list;
	}

	/** The last heading at or before the start of the page, or null. */
	public TOCTree getCurrentTOCElement() {
		final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
		TOCTree current = null;
		for (TOCTree tree : getTOCList()) {
			if (tree.getReference().ParagraphIndex <= paragraph) {
				current = tree;
			}
		}
		return current;
	}

	/** Stores a note on the given text and drops the selection. */
	public Bookmark addSelectionBookmark2(String text, String note, ZLTextPosition start, ZLTextPosition end) {
		final Bookmark bookmark = new Bookmark(-1, Model.Book.getId(), text, note, start, end, new Date(), true);
		Collection.saveBookmark(bookmark);
		BookTextView.clearSelection();
		repaint();
		return bookmark;
	}

	/**
	 * Stores a page bookmark from the start of the page over at most maxWords words (a CJK
	 * character counts as a word); null when the page has no text.
	 */
	public Bookmark addInvisibleBookmark(int maxWords) {
		final ZLTextPage page = BookTextView.getCurrentPage();
		if (page == null) {
			return null;
		}
		final ZLTextPlainModel model = BookTextView.getModel();
		final StringBuilder text = new StringBuilder();
		int words = 0;
		int endParagraph = -1;
		int endOffset = -1;
		boolean inWord = false;
		scan:
		for (ZLTextPage.Line line : page.Lines) {
			final String paragraph = model.getParagraphText(line.Paragraph);
			if (endParagraph != -1 && endParagraph != line.Paragraph) {
				text.append('\n');
				inWord = false;
			}
			for (int i = line.Start; i < line.End; ++i) {
				final char c = paragraph.charAt(i);
				final boolean cjk = c >= 0x2E80;
				if (Character.isWhitespace(c)) {
					inWord = false;
				} else if (cjk || !inWord) {
					if (words == maxWords) {
						break scan;
					}
					++words;
					inWord = !cjk;
				}
				text.append(c);
				endParagraph = line.Paragraph;
				endOffset = i;
			}
		}
		if (endParagraph == -1) {
			return null;
		}
		final Bookmark bookmark = new Bookmark(-1, Model.Book.getId(), text.toString().trim(), "", page.StartCursor,
				new ZLTextPosition(endParagraph, endOffset, 0), new Date(), false);
		Collection.saveBookmark(bookmark);
		return bookmark;
	}

	public void deleteInvisibleBookmark(Bookmark bookmark) {
		Collection.deleteBookmark(bookmark);
	}

	/** The page bookmarks of the open book in text order, at most max of them. */
	public List<Bookmark> getInvisibleBookmark(int max) {
		return bookmarks(false, max);
	}

	/** The notes of the open book in text order. */
	public List<Bookmark> getVisibleBookmarks() {
		return bookmarks(true, Integer.MAX_VALUE);
	}

	private List<Bookmark> bookmarks(boolean visible, int max) {
		final List<Bookmark> list = Model != null
				? Collection.bookmarks(Model.Book.getId(), visible) : new ArrayList<Bookmark>();
		return list.size() > max ? new ArrayList<Bookmark>(list.subList(0, max)) : list;
	}

	private void repaint() {
		final ZLViewWidget widget = getViewWidget();
		if (widget != null) {
			widget.repaint();
		}
	}
}
