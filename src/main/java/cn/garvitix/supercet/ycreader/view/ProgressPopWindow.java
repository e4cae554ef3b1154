/*
 * Provides a reading-progress popup with a seek bar over the book's pages and a label showing
 * "current/total" plus the current contents entry. Bar values are zero-based while pages are
 * one-based: progress p means page p+1, and max m means m+1 pages. Dragging the bar jumps the text
 * view to the page and redraws it. updateSeekBar moves the bar to the view's current page unless a
 * drag is under way, and showPopWindow calls it before showing.
 */
package cn.garvitix.supercet.ycreader.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.garvitix.supercet.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ProgressPopWindow extends BasePopWindow2 {

	public static boolean showing = false;
	private static int subscriptW = 0;
	private TextView tv;
	private View subscriptImageView;
	private SeekBar seekBar;
	/**
	 * True from the start to the end of a touch drag, so updateSeekBar does not move the bar under
	 * the user's finger.
	 */
	private volatile boolean myIsInProgress;
	
	private void initView(){
		tv = (TextView)contentView.findViewById(R.id.tv_progress);
		seekBar = (SeekBar)contentView.findViewById(R.id.seekbar_system_page_menu);
		subscriptImageView = contentView.findViewById(R.id.iv_subscript);
		seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
	}
	
	private void initListener() {
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showing = false;
			}
		});
	}
	
	public ProgressPopWindow(View parentView, View contentView, FBReader BaseActivity, FBReaderApp Reader) {
		super(parentView, contentView, BaseActivity, Reader);
	}
	
	/**
	 * Page 12 of 300 gives "12/300", followed by two spaces and the entry's text when
	 * getCurrentTOCElement returns one.
	 */
	private String makeProgressText(int currentPage , int pagesNumber) {
		final StringBuilder builder = new StringBuilder();
		
		builder.append(currentPage);
		builder.append("/");
		builder.append(pagesNumber);
		final TOCTree toc = this.Reader.getCurrentTOCElement();
		if (toc != null) {
			builder.append("  ");
			builder.append(toc.getText());
		}
		return builder.toString();
	}
	
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener  = new SeekBar.OnSeekBarChangeListener() {
		
		private void gotoPage(int page) {
			final ZLTextView view = Reader.getTextView();
			// Page 1 is reached with gotoHome rather than gotoPage.
			if (page == 1) {
				view.gotoHome();
			} else {
				view.gotoPage(page);
			}
			Reader.getViewWidget().reset();
			Reader.getViewWidget().repaint();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			myIsInProgress = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			myIsInProgress = false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Only moves made by the user navigate. The setProgress calls from updateSeekBar
			// arrive with fromUser false, so syncing the bar never changes the page.
			if (fromUser) {
				final int page = progress + 1;
				final int pagesNumber = seekBar.getMax() + 1;
				gotoPage(page);
				tv.setText(makeProgressText(page , pagesNumber));
			}
		}
	};
	
	/**
	 * Sets the content view, width and height itself instead of calling the parent's
	 * createPopWindow, then finds the views. This must run before updateSeekBar or showPopWindow,
	 * both of which use seekBar and tv.
	 */
	@Override
	public void createPopWindow(int w, int h) {
		this.setContentView(contentView);
		this.setWidth(w);
		this.setHeight(h);
		initView();
		initListener();
	}
	
	public void updateSeekBar(){
		if(!myIsInProgress){
			ZLTextView textView = Reader.getTextView();
			ZLTextView.PagePosition pagePosition = textView.pagePosition();
			// Changes the bar and label only when max or progress differs; Total 300 with Current
			// 12 sets max 299 and progress 11.
			if (seekBar.getMax() != pagePosition.Total - 1 || seekBar.getProgress() != pagePosition.Current - 1) {
				seekBar.setMax(pagePosition.Total - 1);
				seekBar.setProgress(pagePosition.Current - 1);
				tv.setText(makeProgressText(pagePosition.Current , pagePosition.Total));
			}
		}
	}
	
	/**
	 * Positions the pointer image the same way as the page popup. subscriptW is static and
	 * measured once on the first layout, so on the very first show the image is first placed with
	 * its left edge at x.
	 */
	public void showPopWindow(final int x, int y) {
		updateSeekBar();
		super.showPopWindow(Gravity.BOTTOM, 0, y);
		ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      	  @Override
      	  public void onGlobalLayout() {
      	    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      	    // 获取宽度
      	    if(subscriptW == 0){
      	    	subscriptW = subscriptImageView.getWidth();
      	    	subscriptImageView.setX(x - subscriptW / 2);
      	    }
      	  }
      	});
		subscriptImageView.setX(x - subscriptW / 2);
		ProgressPopWindow.showing = true;
	}
	
}
