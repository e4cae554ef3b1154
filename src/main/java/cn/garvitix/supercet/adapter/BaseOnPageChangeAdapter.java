/*
 * Gives ViewPager page-change listeners empty scroll callbacks, so subclasses only have to
 * implement onPageSelected.
 */
package cn.garvitix.supercet.adapter;

import android.support.v4.view.ViewPager;

public abstract class BaseOnPageChangeAdapter implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
}
