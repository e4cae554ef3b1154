/*
 * Lists the book's table of contents as a flat list of headings. Each heading is indented by its
 * depth, and the heading at the reading position is drawn in another colour and scrolled into
 * view. The host activity, cast to TocPageListener on attach, supplies the tree, the reader app
 * and the jump. onCreateView flattens the tree into mItems by paragraph number and records the
 * current element, then wires up the adapter and click listener, which both read mItems by
 * position.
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

import org.geometerplus.fbreader.bookmodel.TOCTree;

/**
 * 目录页: every heading of the book, indented by level, the current chapter coloured; a tap
 * jumps to the heading.
 */
public class TocCatalogFragment extends Fragment {
	private TocPageListener mListener;
	/**
	 * Final, and cleared on each onCreateView, so a recreated view does not append the headings a
	 * second time.
	 */
	private final List<TOCTree> mItems = new ArrayList<TOCTree>();
	private TOCTree mCurrent;

	public static TocCatalogFragment getInstance(int pageIndex) {
		TocCatalogFragment fragment = new TocCatalogFragment();
		Bundle args = new Bundle();
		args.putInt("pageIndex", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (TocPageListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sun_toc_catalog_fargment, container, false);
		ListView listView = (ListView) view.findViewById(R.id.toc_list);
		listView.setEmptyView(view.findViewById(R.id.show_message));
		mItems.clear();
		TOCTree root = mListener.getTOCTree();
		if (root != null) {
			// Index 0 is the root itself, which has no text.
			for (int i = 1; i < root.getSize(); i++) {
				mItems.add(root.getTreeByParagraphNumber(i));
			}
		}
		// Kept so that getView can compare each row against it and the list can scroll to it; it
		// may be null.
		mCurrent = mListener.getFBReaderApp().getCurrentTOCElement();
		listView.setAdapter(new CatalogAdapter(inflater));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Jumps to the heading's paragraph. getReference must be non-null for every listed
				// heading, or this throws.
				mListener.gotoPosition(mItems.get(position).getReference().ParagraphIndex);
			}
		});
		if (mCurrent != null) {
			// indexOf finds the current heading's row, so the list opens scrolled to it.
			listView.setSelection(mItems.indexOf(mCurrent));
		}
		return view;
	}

	private class CatalogAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		CatalogAdapter(LayoutInflater inflater) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sun_toc_tree_item, parent, false);
			}
			TOCTree tree = mItems.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.toc_tree_item_text);
			text.setText(tree.getText());
			// Adds 16 dp of left padding per level below the first. At density 2.0 a level-3
			// heading gets (int)(16 * 2.0) * 2 = 64 px, and a level-1 heading gets none.
			int indent = (int) (16 * getResources().getDisplayMetrics().density) * (tree.Level - 1);
			convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
					convertView.getPaddingBottom());
			// The comparison is by reference, so only the exact TOCTree object returned as current
			// is coloured. Recycled views are always reset to one of the two colours.
			text.setTextColor(getResources().getColor(tree == mCurrent ? R.color.toc_navigation_background : R.color.black));
			return convertView;
		}
	}
}
