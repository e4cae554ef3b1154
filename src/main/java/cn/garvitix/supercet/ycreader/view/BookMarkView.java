/*
 * Implements pull-down bookmarking. While a vertical drag is enabled, touch moves shift the page
 * widget down by half the finger travel, and crossing a threshold toggles whether the page should
 * carry a bookmark, flipping the arrow and the hint text. On release, ScrollThread slides the page
 * back up in 50-pixel steps every 30 ms, then markEnd adds or deletes an invisible bookmark to
 * match. The bookmark list, reader app, flag x position and scrolling flag are static and shared
 * with drawbookmarkCursor, which reloads the list and draws flags while painting. initData must
 * run before any drag.
 */
package cn.garvitix.supercet.ycreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

@SuppressLint("NewApi")
public class BookMarkView extends RelativeLayout{
	public static int bookMarkMax = 20;

	private float firstY;
	private boolean mVerticalScroll;
	private ZLAndroidWidget mBookPage;
	private float postion;
	private View markFlagImage;
	private View jiantou;
	private int changePostion;
	private RotateAnimation mFlipAnimation;
	private TextView remind;
	/**
	 * Static so drawbookmarkCursor can use it; initLayout sets it to 90% of the screen width, for
	 * example 972 for a width of 1080.
	 */
	private static int mImagePostionX;
	private static FBReaderApp mFBReaderApp;
	private int remenberMaxWord = 40;
	/**
	 * Shared with drawbookmarkCursor, which replaces it with a fresh list from the reader on every
	 * draw.
	 */
	private static List<Bookmark> mMarkList;
	private boolean mHasShowMark;
	private static Bookmark mCurrentBookMark;
	/**
	 * True from the start of a drag until markEnd; while it is set, drawbookmarkCursor skips
	 * painted flags so only the dragged flag view shows.
	 */
	public static boolean isScorll = false;
	private boolean startAnimation;
	
	public void initData(FBReaderApp myFBReaderApp) {
		mFBReaderApp = myFBReaderApp;
		initLayout();
	}

	private void initLayout () {
		mBookPage = (ZLAndroidWidget) findViewById(R.id.main_view);
		markFlagImage = findViewById(R.id.mark);
		jiantou = findViewById(R.id.jiantou);
		remind = (TextView) findViewById(R.id.remind);

		mImagePostionX = (int) (InfoApp.SCREENT_W * 0.9f);
	}

	public BookMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Release ends the drag only while one is active and initData has found the page
			// widget.
			if (mVerticalScroll && mBookPage != null) {
				UpFingerlinstener();
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (mVerticalScroll) {
				scroll(ev.getY());
			}
			break;
		}
		// Events are still passed on, so children keep receiving them during the drag.
		return super.dispatchTouchEvent(ev);
	}

	/** 手指抬起监听 **/
	private void UpFingerlinstener() {
		mVerticalScroll = false;
		// Zero means no origin yet for scroll, so the next drag takes its first move as the
		// origin.
		firstY = 0;
		// Posted to the page widget so the slide-back runs step by step on the UI thread; markEnd
		// follows once the page reaches the top.
		mBookPage.post(new ScrollThread());
		updateMarkState();
	}

	/**
	 * 是否滑动
	 * 
	 * @param b
	 *            true为滑动
	 */
	public void setStartVerticalScroll(boolean b) {
		// The bookmark found here sets the starting state: a page that already has one starts as
		// shown, so a pull past the threshold means delete.
		mCurrentBookMark = getCurrentBookMark(mFBReaderApp);
		mVerticalScroll = b;
		isScorll = true;
		if (mCurrentBookMark != null) {
			mHasShowMark = true;
		} else {
			mHasShowMark = false;
		}
		restData();
		updateMarkState();
		// Repainting with isScorll set redraws the page without painted flags while the flag view
		// stands in.
		mFBReaderApp.getViewWidget().reset();
		mFBReaderApp.getViewWidget().repaint();
	}

	private Bookmark getCurrentBookMark(FBReaderApp fBReaderApp) {
		if (mMarkList == null || mMarkList.size() == 0) {
			return null;
		}
		FBView currentView = (FBView) fBReaderApp.getCurrentView();
		Bookmark tempMark = null;
		// Returns the first bookmark whose end lies inside the current page; with no list or an
		// empty one the result is null.
		for (int i = 0; i < mMarkList.size(); i++) {
			tempMark = mMarkList.get(i);
			if (intersectsMark(currentView, tempMark)) {
				return tempMark;
			}
		}
		return null;
	}

	public boolean intersectsMark(FBView currentPage, Bookmark bookremark) {
		boolean b = false;
		try {
			// A bookmark counts only when its end is strictly after the page start and strictly
			// before the page end, so an end exactly on either boundary does not. Any exception
			// leaves the result false.
			b = currentPage.getStartCursor().compareTo(bookremark.getEnd()) < 0
					&& currentPage.getEndCursor().compareTo(bookremark.getEnd()) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public static boolean intersectsMark(ZLTextPage currentPage,
			Bookmark bookremark) {
		// Same rule as the FBView overload, but on a laid-out ZLTextPage during drawing, and
		// exceptions propagate.
		return currentPage.StartCursor.compareTo(bookremark.getEnd()) < 0
				&& currentPage.EndCursor.compareTo(bookremark.getEnd()) > 0;
	}

	/** 更新标签状态,标签背景改变 **/
	private void updateMarkState() {
		markFlagImage.setActivated(mHasShowMark);
		if (mHasShowMark) {
			// Bringing the flag to the front shows it over the page; otherwise the page covers it.
			bringChildToFront(markFlagImage);
		} else {
			bringChildToFront(mBookPage);
		}
	}

	private void restData() {
		markFlagImage.setX(mImagePostionX);
		markFlagImage.setVisibility(View.VISIBLE);
		// Example: with a 120-pixel flag the threshold is 80, which is reached after 160 pixels of
		// finger travel because scroll halves the distance.
		changePostion = markFlagImage.getHeight() - 40; // 减掉40，防止开始就变换图片
		changeRemindText(false);
		jiantou.clearAnimation();
		initAnimation();

	}

	/**
	 * 移动view
	 * 
	 * @param moveY
	 *            手指移动距离
	 */
	public void scroll(float moveY) {
		// The first move of a drag sets the origin, so that move alone leaves the page in place.
		if (firstY == 0) {
			firstY = moveY;
		}
		// The page follows at half speed, so a finger 200 pixels below the start moves it 100.
		// Negative values still reach changeMark but never move the page up.
		float postion = (moveY - firstY) / 2;
		changeMark(postion);
		if (postion > 0) {
			mBookPage.setY(postion);
		}

	}

	/**
	 * 改变标签
	 * 
	 * @param newPosition
	 *            位置
	 */
	private void changeMark(float newPosition) {
		// Fires only on the move that crosses the threshold downward, so each crossing toggles
		// once; dragging back above it and down again toggles again.
		if (newPosition > changePostion && this.postion <= changePostion) {
			changeRemindText(true);
			if (mHasShowMark) {
				mHasShowMark = false;
			} else {
				mHasShowMark = true;
			}
			jiantou.clearAnimation();
			jiantou.startAnimation(mFlipAnimation);
			updateMarkState();
		}
		this.postion = newPosition;

	}

	private void markEnd() {
		startAnimation = false;
		if (mMarkList == null) {
			mMarkList = new ArrayList<Bookmark>();
		}
		try {
			// mHasShowMark now holds the wanted end state: add a bookmark with remenberMaxWord
			// (40), or delete the one found when the drag began. A drag that left the state as it
			// began changes nothing.
			if (mHasShowMark && mCurrentBookMark == null) {
				Bookmark bookMark = mFBReaderApp.addInvisibleBookmark(
						remenberMaxWord);
				mMarkList.add(bookMark);
			} else if (!mHasShowMark && mCurrentBookMark != null) {
				mFBReaderApp.deleteInvisibleBookmark(mCurrentBookMark);
				mMarkList.remove(mCurrentBookMark);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the drag state here lets drawbookmarkCursor paint flags again on the repaint
		// below.
		mCurrentBookMark = null;
		isScorll = false;
		mFBReaderApp.getViewWidget().reset();
		mFBReaderApp.getViewWidget().repaint();
		markFlagImage.setVisibility(View.GONE);
	}

	private void changeRemindText(boolean isUpFinger) {
		if (isUpFinger) {
			if (mHasShowMark) {
				remind.setText(getResources().getString(R.string.go_up_del_mark));
			} else {
				remind.setText(getResources().getString(R.string.go_up_add_mark));
			}
		} else {
			if (mHasShowMark) {
				remind.setText(getResources().getString(R.string.go_down_del_mark));
			} else {
				remind.setText(getResources().getString(R.string.go_down_add_mark));
			}
		}
	}

	private void initAnimation() {
		int cY = jiantou.getHeight() / 2;
		int cX = jiantou.getWidth() / 2;
		// The pivot is the arrow's center taken from its current size, so this needs the arrow
		// laid out; fill-after keeps it turned after the 250 ms rotation.
		mFlipAnimation = new RotateAnimation(0, 180, cX, cY);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
	}

	private void hideMarkAnimation() {
		if (!startAnimation) {
			startAnimation = true;
			float height = markFlagImage.getHeight();
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-height);


			animation.setDuration(250);
			mFlipAnimation.setFillAfter(true);
			markFlagImage.clearAnimation();
			markFlagImage.startAnimation(animation);
		}
	}

	class ScrollThread implements Runnable {

		/**
		 * Example: a page at y = 120 steps to 70, 20 and then 0 (clamped from -30) at 30 ms
		 * intervals, and the run that finds y at 0 calls markEnd.
		 */
		private int moveDistance = 50;
		private int intervalTime = 30;

		@Override
		public void run() {
			float cy = mBookPage.getY();
			if (cy > 0) {
				float postion = cy - moveDistance;
				if (postion < 0) {
					postion = 0;
				}
				mBookPage.setY(postion);
				mBookPage.postDelayed(this, intervalTime);
			} else {
				markEnd();
			}
		}
	}

	public static void drawbookmarkCursor(ZLPaintContext context,
			ZLTextPage currentPage, ZLView.PageIndex pageIndex) {
		// Reloads the shared list from the reader on each call, which also refreshes what
		// getCurrentBookMark sees in the next drag.
		mMarkList = mFBReaderApp.getInvisibleBookmark(100);
		if (mMarkList != null) {
			for (Bookmark bookmark : mMarkList) {
				// A flag is drawn at the shared x position for each bookmark that matches, and
				// none while a drag is in progress.
				if (intersectsMark(currentPage, bookmark)) {
					if (!isScorll) {
						context.drawBookMark(mImagePostionX);
					}
				}
			}
		}
	}

}
