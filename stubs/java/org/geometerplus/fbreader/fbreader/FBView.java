/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.fbreader;

import cn.garvitix.supercet.ycreader.view.BookMarkView;
import cn.garvitix.supercet.ycreader.view.FootView;
import cn.garvitix.supercet.ycreader.view.TitleView;

import java.util.HashMap;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * The book text view: styles from the DAY colour profile and the base style, the page header and
 * footer painted by the app's TitleView and FootView, taps and search.
 */
public final class FBView extends ZLTextView {
	/** The stand-in paints each wallpaper as a plain colour. */
	private static final HashMap<String, Integer> WALLPAPER_COLORS = new HashMap<String, Integer>();

	static {
		WALLPAPER_COLORS.put("wallpapers/bg_white.png", 0xFFFFFF);
		WALLPAPER_COLORS.put("wallpapers/bg_yellow.png", 0xF3E6C4);
		WALLPAPER_COLORS.put("wallpapers/bg_green.png", 0xCCE8CF);
		WALLPAPER_COLORS.put("wallpapers/bg_quiet.png", 0xDDDDDD);
		WALLPAPER_COLORS.put("wallpapers/bg_blue.png", 0x9DB3CE);
	}

	private final FBReaderApp myReader;

	FBView(FBReaderApp reader) {
		super(reader);
		myReader = reader;
	}

	@Override
	public int getFontSize() {
		return ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
	}

	@Override
	public ZLColor getBackgroundColor() {
		final Integer color = WALLPAPER_COLORS.get(ColorProfile.get(ColorProfile.DAY).WallpaperOption.getValue());
		return new ZLColor(color != null ? color : 0xFFFFFF);
	}

	@Override
	public ZLColor getTextColor() {
		return ColorProfile.get(ColorProfile.DAY).RegularTextOption.getValue();
	}

	@Override
	protected int getDefaultTextAreaWidth() {
		final ZLibrary library = ZLibrary.Instance();
		return library != null ? library.getDisplayMetrics().widthPixels - 2 * library.dp2px(16) : 320;
	}

	@Override
	public void paint(ZLPaintContext context, PageIndex pageIndex) {
		final int left = context.getWidth() / 20;
		final int right = context.getWidth() - left;
		TitleView.drawTitle(context, left, right);
		final PagePosition position = pagePosition();
		FootView.drawFoot(context, position.Current, position.Total, left, right);
		final ZLTextPage page = getCurrentPage();
		if (page != null) {
			BookMarkView.drawbookmarkCursor(context, page, pageIndex);
		}
	}

	/**
	 * A tap clears the selection if there is one; otherwise the left third turns back, the right
	 * third turns forward and the middle runs the "menu" action.
	 */
	@Override
	public boolean onFingerSingleTap(int x, int y, int width) {
		if (getSelectionStartPosition() != null) {
			clearSelection();
			repaintWidget();
			return true;
		}
		if (x < width / 3) {
			turnPage(PageIndex.previous);
		} else if (x > width * 2 / 3) {
			turnPage(PageIndex.next);
		} else {
			myReader.runAction("menu");
		}
		return true;
	}

	/** Selects the paragraph on the pressed line and runs "selectionBookmark" with (x, y). */
	public boolean onFingerLongPress(int lineIndex, int x, int y) {
		if (!selectLine(lineIndex)) {
			return false;
		}
		repaintWidget();
		myReader.runAction("selectionBookmark", x, y);
		return true;
	}

	private void turnPage(PageIndex pageIndex) {
		if (canScroll(pageIndex)) {
			onScrollingFinished(pageIndex);
			repaintWidget();
		}
	}

	/**
	 * Marks every hit in the model and shows them on the page; returns the hit count. The view
	 * stays where it is (gotoMark2 jumps to a hit), so backward changes nothing here.
	 * thisSectionOnly limits the search to the current chapter.
	 */
	public int search(String text, boolean ignoreCase, boolean wholeText, boolean backward, boolean thisSectionOnly) {
		final ZLTextPlainModel model = getModel();
		if (model == null || text == null) {
			return 0;
		}
		int start = 0;
		int end = model.getParagraphsNumber();
		final TOCTree section = thisSectionOnly ? myReader.getCurrentTOCElement() : null;
		if (section != null) {
			start = section.getReference().ParagraphIndex;
			for (TOCTree tree : myReader.getTOCList()) {
				final int paragraph = tree.getReference().ParagraphIndex;
				if (paragraph > start && paragraph < end) {
					end = paragraph;
				}
			}
		}
		final int count = model.search(text, start, end, ignoreCase, wholeText);
		repaintWidget();
		return count;
	}

	public void gotoMark2(ZLTextMark mark) {
		gotoPosition(mark.ParagraphIndex, mark.Offset, 0);
		repaintWidget();
	}

}
