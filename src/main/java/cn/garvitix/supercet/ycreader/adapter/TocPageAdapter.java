/*
 * Supplies the table-of-contents pager with up to three pages: the catalog at index 0, bookmarks
 * at 1 and notes at 2. Each page is built fresh through its fragment's getInstance with the index.
 * The page count comes from the listener, and returning POSITION_NONE makes the pager rebuild
 * every page on each notifyDataSetChanged.
 */
package cn.garvitix.supercet.ycreader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.garvitix.supercet.ycreader.activity.fragment.TocBookMarkFragment;
import cn.garvitix.supercet.ycreader.activity.fragment.TocCatalogFragment;
import cn.garvitix.supercet.ycreader.activity.fragment.TocNoteFragment;

public class TocPageAdapter extends FragmentStatePagerAdapter{
	private TocPageListener mPageListener;
	public TocPageAdapter(FragmentManager fm,TocPageListener pageListener) {
		super(fm);
		this.mPageListener = pageListener;
	}

	@Override
	public Fragment getItem(int pageIndex) {
		Fragment fragment = null;
		// Only indices 0 to 2 get a fragment, so getPages has to report at most three pages.
		switch (pageIndex) {
			case 0:
				fragment = TocCatalogFragment.getInstance(pageIndex);
				break;
			case 1:
				fragment = TocBookMarkFragment.getInstance(pageIndex);
				break;				
			case 2:
				fragment = TocNoteFragment.getInstance(pageIndex);
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mPageListener.getPages();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Treating every page as changed lets a count or content change from the listener take
		// effect on the next notifyDataSetChanged.
		return POSITION_NONE;
	}

}
