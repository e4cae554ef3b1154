/*
 * Vertical wheel picker built on ScrollView. The adapter's TextViews are stacked in one
 * WheelItemView that is padded by half the view height at top and bottom, so any item can sit on
 * the midline. Positions set by code go through setCurrentItemPostion and the re-centring in
 * onLayout. A touch sets mUserScroll, after which onScrollChanged picks the item nearest the
 * midline and tells the listeners. With no adapter the wheel is empty, and getCurrentItemValue
 * gives null.
 */
package cn.garvitix.supercet.superword.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.garvitix.supercet.superword.view.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：项排成一列，位于中线上的项是当前项。Scrolling it by hand changes the current item
 * and tells the changing listeners; setCurrentItemPostion only moves it.
 */
public class WheelView extends ScrollView {
	private final WheelItemView mItemsLayout;
	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	/** 由用户拖动时为 true，直到代码再次设置当前项 */
	private boolean mUserScroll;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		mItemsLayout = new WheelItemView(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mItemsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// WheelItemView marks the current item in onDraw, which a ViewGroup skips by default.
		mItemsLayout.setWillNotDraw(false);
		mItemsLayout.setCurrentItemListener(this);
		addView(mItemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mItemsLayout.removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			mItemsLayout.addView(adapter.getItem(i, mItemsLayout));
		}
		mCurrentItem = 0;
		mUserScroll = false;
		// mUserScroll is false, so the next onLayout centres item 0 exactly instead of leaving it
		// at the top padding.
		scrollTo(0, 0);
		mItemsLayout.invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public Object getCurrentItemValue() {
		if (mAdapter == null || mCurrentItem >= mAdapter.getItemsCount()) {
			return null;
		}
		return mAdapter.getItemValue(mCurrentItem);
	}

	/** 把 index 项移到中线 */
	public void setCurrentItemPostion(int index, boolean animated) {
		mUserScroll = false;
		// Clearing mUserScroll comes before this check, so even with the same index the next
		// layout re-centres the current item. Out-of-range indexes are ignored.
		if (index == mCurrentItem || index < 0 || index >= mItemsLayout.getChildCount()) {
			return;
		}
		mCurrentItem = index;
		if (animated) {
			// The animated scroll changes reach onScrollChanged, which ignores them because
			// mUserScroll is already false.
			ObjectAnimator.ofInt(this, "scrollY", centerScrollY(index)).start();
		} else {
			scrollTo(0, centerScrollY(index));
		}
		mItemsLayout.invalidate();
	}

	private int centerScrollY(int index) {
		View child = mItemsLayout.getChildAt(index);
		// This is the scroll offset that puts the child's centre on the view's midline. For
		// example, child top 400, child height 60 and view height 300 give 400 + 30 - 150 = 280.
		return child.getTop() + child.getHeight() / 2 - getHeight() / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Half the height above and below the items lets the first and the last reach the middle.
		int half = MeasureSpec.getSize(heightMeasureSpec) / 2;
		// Padding is reset only when it differs, because setPadding requests a new layout and
		// would otherwise do so on every measure.
		if (mItemsLayout.getPaddingTop() != half) {
			mItemsLayout.setPadding(0, half, 0, half);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Item sizes change with the current item, so a set item is centred again.
		if (!mUserScroll && mCurrentItem < mItemsLayout.getChildCount()) {
			scrollTo(0, centerScrollY(mCurrentItem));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN sets the flag, so fling scrolling after the finger lifts still
			// updates the current item.
			mUserScroll = true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!mUserScroll) {
			return;
		}
		// Finds the child whose centre is nearest the midline. With view height 300 at scrollY 280
		// the midline is 430, so a child spanning 400 to 460 (centre 430) wins with distance 0.
		int middle = t + getHeight() / 2;
		int nearest = mCurrentItem;
		int distance = Integer.MAX_VALUE;
		for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
			View child = mItemsLayout.getChildAt(i);
			int d = Math.abs(child.getTop() + child.getHeight() / 2 - middle);
			if (d < distance) {
				distance = d;
				nearest = i;
			}
		}
		// Listeners hear the old and new index only when the nearest item changes, so a slow drag
		// within one item causes no calls.
		if (nearest != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = nearest;
			mItemsLayout.invalidate();
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, nearest);
			}
		}
	}
}
