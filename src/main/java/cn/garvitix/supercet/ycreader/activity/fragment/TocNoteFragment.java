/*
 * Reuses the bookmark page as it is, except for its layout and its source, which is the reader
 * app's visible bookmarks; the grouping, the rows and tap-to-jump all come from
 * TocBookMarkFragment.
 */
package cn.garvitix.supercet.ycreader.activity.fragment;

import cn.garvitix.supercet.R;

import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;

/**
 * 笔记页: the notes made on selected text, listed like the bookmarks.
 */
public class TocNoteFragment extends TocBookMarkFragment {

	public static TocNoteFragment getInstance(int pageIndex) {
		TocNoteFragment fragment = new TocNoteFragment();
		fragment.setArguments(pageArguments(pageIndex));
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sun_toc_note_fargment;
	}

	@Override
	protected List<Bookmark> loadBookmarks() {
		return mListener.getFBReaderApp().getVisibleBookmarks();
	}
}
