/*
 * The header's content height follows the finger while the list sits at its top. The flags
 * mPullRefreshing and mPullLoading block repeat starts until the owner calls stopRefresh or
 * stopLoadMore. The listener from setXListViewListener receives onRefresh and onLoadMore; with
 * none set, the view only changes its own hints.
 */
package cn.garvitix.supercet.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.supercet.R;

/**
 * ListView with a pull-to-refresh header (always list position 0) and a load-more footer. Pulling
 * down at the top grows the header; releasing it past its full height starts onRefresh. A tap on
 * the footer, or an upward drag at the end of the list, starts onLoadMore. The owner ends each
 * with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
	/**
	 * Finger travel is divided by this, so the header grows slower than the drag: a 90px move adds
	 * 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private int mReadyHeight;
	private int mTouchSlop;
	/**
	 * -1 means no gesture has started; onTouchEvent then takes the first event it sees as the
	 * start, even when no DOWN arrived.
	 */
	private float mLastY = -1;
	private float mDownY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// This needs the header layout to give the content a fixed height, which becomes the
		// refresh threshold; it must be read before setHeaderHeight(0) overwrites it.
		mReadyHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// The header is added first and not selectable, so it stays at list position 0, which the
		// pull check in onTouchEvent relies on.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also resets any load in progress back to the idle hint.
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// While refreshing, the header is held at exactly the ready height; onTouchEvent ignores
		// drags because mPullRefreshing is true.
		setHeaderHeight(mReadyHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative results from upward drags are clamped to 0, which also keeps the height out of
		// the negative values that layout params reserve for MATCH_PARENT and WRAP_CONTENT.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = mDownY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mReadyHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to the top while the header resizes.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Upward travel since DOWN must exceed the touch slop, so a tap or a jitter doesn't
			// count as a pull-up.
			boolean pulledUp = mDownY - ev.getRawY() > mTouchSlop;
			mLastY = mDownY = -1;
			// Releasing an open header takes priority; load-more is only considered when no header
			// was open.
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mReadyHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
					mHeaderHint.setText(R.string.xlistview_header_hint_normal);
				}
			} else if (pulledUp && mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
