package cn.garvitix.supercet.view.view_pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment pages for a VerticalViewPager. Each page is a Fragment added into the pager (which must
 * have an id) and removed again when it leaves the kept range.
 */
public abstract class VerticalPagerAdapter {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;
	private VerticalViewPager mPager;

	public VerticalPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	public abstract int getCount();

	/**
	 * Asked by notifyDataSetChanged for every kept page: POSITION_NONE makes the pager build that
	 * page again.
	 */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void notifyDataSetChanged() {
		if (mPager != null) {
			mPager.dataSetChanged();
		}
	}

	void setPager(VerticalViewPager pager) {
		mPager = pager;
	}

	void startUpdate(ViewGroup container) {
	}

	Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = getItem(position);
		if (fragment != null) {
			mCurTransaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		if (object != null) {
			mCurTransaction.remove((Fragment) object);
		}
	}

	void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	boolean isViewFromObject(View view, Object object) {
		return object != null && ((Fragment) object).getView() == view;
	}
}
