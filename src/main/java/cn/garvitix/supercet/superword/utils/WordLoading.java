/*
 * Shows and hides a loading overlay found in the given Activity, either a plain one or one holding
 * a ProgressBar whose value can then be set; dismiss hides whichever layout the last show call
 * looked up.
 */
package cn.garvitix.supercet.superword.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import cn.garvitix.supercet.R;

public class WordLoading
{
	private ProgressBar mProgressBar;
	private View mProgressbarLayout;

	/**
	 * 显示
	 * 
	 * @param mContext
	 */
	public void show(Activity mContext)
	{
		mProgressbarLayout = mContext.findViewById(R.id.loading_bar_layout);
		mProgressbarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏
	 * 
	 * @param mContext
	 */
	public void dismiss(Activity mContext)
	{
		// show or showProgress must have run first, otherwise the layout field is still null.
		mProgressbarLayout.setVisibility(View.GONE);
	}

	public void showProgress(Activity mContext)
	{
		mProgressbarLayout = mContext.findViewById(R.id.loading_progress_bar_layout);
		mProgressBar = (ProgressBar) mProgressbarLayout.findViewById(R.id.progress_bar);
		mProgressbarLayout.setVisibility(View.VISIBLE);
	}

	public void setprogress(Integer progress)
	{
		// Does nothing until showProgress has cached the bar.
		if (mProgressBar != null) mProgressBar.setProgress(progress);// 设置进度
	}
}
