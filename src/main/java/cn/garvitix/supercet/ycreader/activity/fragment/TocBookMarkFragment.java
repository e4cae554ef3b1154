/*
 * Shows the reader's bookmarks as one list, with chapter title rows between them, and moves the
 * reader to a bookmark when its row is tapped. The host activity is cast to TocPageListener in
 * onAttach and supplies everything else: the bookmarks, the table-of-contents map, the grouping
 * into a mixed list of String titles and Bookmark entries, the age text and the jump. onCreateView
 * builds that mixed list once into mItems, and both the adapter and the click listener read it by
 * position. A subclass changes only the layout and the bookmark source, through getLayoutId and
 * loadBookmarks.
 */
package cn.garvitix.supercet.ycreader.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.ycreader.adapter.TocPageListener;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;

/**
 * 书签页: the page bookmarks grouped under their chapter titles (TocPageListener.calcListDatas),
 * each with its text, its note if any and how long ago it was made; a tap jumps to it.
 */
public class TocBookMarkFragment extends Fragment {
	/**
	 * Set in onAttach and protected, so that a subclass's loadBookmarks can reach the reader app
	 * through it.
	 */
	protected TocPageListener mListener;
	/**
	 * Mixed rows: a String is a chapter title and a Bookmark is an entry. It is replaced on each
	 * onCreateView.
	 */
	private List<Object> mItems = new ArrayList<Object>();

	public static TocBookMarkFragment getInstance(int pageIndex) {
		TocBookMarkFragment fragment = new TocBookMarkFragment();
		fragment.setArguments(pageArguments(pageIndex));
		return fragment;
	}

	/**
	 * Shared with TocNoteFragment, so both store the page index under the same "pageIndex" key;
	 * nothing in this class reads it back.
	 */
	protected static Bundle pageArguments(int pageIndex) {
		Bundle args = new Bundle();
		args.putInt("pageIndex", pageIndex);
		return args;
	}

	/**
	 * Overridden by TocNoteFragment; any layout returned must contain toc_list and show_message,
	 * which onCreateView looks up.
	 */
	protected int getLayoutId() {
		return R.layout.sun_toc_bookmark_fargment;
	}

	/**
	 * Passes 100 to getInvisibleBookmark as it stands; TocNoteFragment overrides this to list the
	 * visible bookmarks instead.
	 */
	protected List<Bookmark> loadBookmarks() {
		return mListener.getFBReaderApp().getInvisibleBookmark(100);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement TocPageListener; every
		// later call goes through this reference.
		mListener = (TocPageListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		ListView listView = (ListView) view.findViewById(R.id.toc_list);
		listView.setEmptyView(view.findViewById(R.id.show_message));
		// Must run before the adapter is set, because the adapter's count comes from mItems.
		mItems = mListener.calcListDatas(loadBookmarks(), mListener.getTOCMap());
		listView.setAdapter(new MarkAdapter(inflater));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object item = mItems.get(position);
				// Chapter title rows are headers only.
				if (item instanceof Bookmark) {
					mListener.gotoPosition(((Bookmark) item).getParagraphIndex());
				}
			}
		});
		return view;
	}

	private class MarkAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		MarkAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two row types, title (0) and bookmark (1), so ListView only hands back a
			// recycled view of the same layout. getView relies on this when it reuses convertView
			// without checking which layout it holds.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mItems.get(position) instanceof Bookmark ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = mItems.get(position);
			// Titles are stored as Strings, so any item that is not a Bookmark is cast to String
			// below.
			if (!(item instanceof Bookmark)) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.sun_toc_tree_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.toc_tree_item_text)).setText((String) item);
				return convertView;
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wx_reader_toc_mark_item, parent, false);
			}
			Bookmark bookmark = (Bookmark) item;
			((TextView) convertView.findViewById(R.id.mark_content)).setText(bookmark.getText());
			((TextView) convertView.findViewById(R.id.mark_time_item)).setText(mListener.clacTime(bookmark.getCreationDate()));
			TextView note = (TextView) convertView.findViewById(R.id.mark_note_content);
			note.setText(bookmark.getNote());
			// Hidden when the note is empty, so bookmarks without notes take no extra line.
			// getNote must not return null, or length() throws.
			note.setVisibility(bookmark.getNote().length() > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
