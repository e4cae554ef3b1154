/*
 * Provides the reader's bottom menu popup, inflated from sun_home_menu, with page-settings,
 * contents, progress and share buttons. createPopWindow must run before any click, because it
 * looks up the buttons and attaches the listener through init. The page and progress buttons each
 * build their sub-popup once and then reuse it, showing it with its pointer under the tapped
 * button. The contents and share buttons first call showOrHide on the activity, then open the
 * bookmarks activity or share to Weixin. showing is set by showPopWindow and cleared by the
 * dismiss listener.
 */
package cn.garvitix.supercet.ycreader.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.view.ViewUtils;
import cn.garvitix.supercet.ycreader.activity.TocMyActivity;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class MenuPopWindow extends BasePopWindow{
	
	private View tv_page;
	private View toc;
	private View progress;
	private View share;
	private PagePopWindow pagePop;
	private ProgressPopWindow progressPop;
	/**
	 * Tracks whether the menu is visible. Other code can read it with getShowing or overwrite it
	 * with setShowingMenu.
	 */
	private boolean showing = false;
	/**
	 * The order of the list does not matter: setBackground compares by identity, highlights the
	 * one match and clears every other button.
	 */
	private List<View> buttonViews = new ArrayList<View>();
	private int [] currentTotal;
	
	public void setShowingMenu(boolean showing) {
		this.showing = showing;
	}

	public boolean getShowing(){
		return showing;
	}
	
	public void setCurrentTotal(int[] currentTotal) {
		this.currentTotal = currentTotal;
	}

	public PagePopWindow getPagePopWindow(){
		return this.pagePop;
	}
	
	public ProgressPopWindow getProgressPopWindow(){
		return this.progressPop;
	}
	
	public MenuPopWindow(FBReader BaseActivity, FBReaderApp Reader){
		super(BaseActivity,Reader,R.layout.sun_home_menu);
	}
	
	@Override
	public void createPopWindow(int w,int h){
		super.createPopWindow(w, h);
		init(h);
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showing = false;
			}
		});
	}
	
	/**
	 * Returns the button's horizontal centre within its parent; x = 200 with width 100 gives 250.
	 * The sub-popups use this value to place their pointer image.
	 */
	private int calculateX(View view){
		float x =view.getX();
		return (int) (x + view.getWidth()/2f);
	}
	
	/**
	 * Dismisses only when the popup exists and is showing, so a null or hidden window is ignored.
	 */
	private void closePopWindow(BasePopWindow popWindow){
		if(popWindow!=null)
			if(popWindow.isShowing())
				popWindow.dismiss();
	}
	
	private void prepareGoOther(){
    	BaseActivity.showOrHide();
	}
	
	private void init(int height){
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		
		tv_page = contentView.findViewById(R.id.page_textview_home_menu);
		tv_page.setOnClickListener(myOnClickListener);
		
		toc = contentView.findViewById(R.id.mulu_textview_home_menu);
		toc.setOnClickListener(myOnClickListener);
		
		progress = contentView.findViewById(R.id.progress_textview_home_menu);
		progress.setOnClickListener(myOnClickListener);
		
		share = contentView.findViewById(R.id.share_textview_home_menu);
		share.setOnClickListener(myOnClickListener);
		
		buttonViews.add(progress);
		buttonViews.add(share);
		buttonViews.add(toc);
		buttonViews.add(tv_page);
	}
	
	
	private void setBackground(View view,Resources resource){
		for (View tempView : buttonViews) {
			if(view == tempView){
				tempView.setBackgroundDrawable(resource.getDrawable(R.color.menu_navigation_selected));
			}else{
				tempView.setBackgroundDrawable(null);
			}
		}
	}
	
	/**
	 * Clears all four highlights. showPopWindow calls it each time the menu opens, so no earlier
	 * selection stays marked.
	 */
	private void resetBackground(){
		tv_page.setBackgroundDrawable(null);
		toc.setBackgroundDrawable(null);
		progress.setBackgroundDrawable(null);
		share.setBackgroundDrawable(null);
	}
	
	/**
	 * The menu opens only while SearchPopWindow.showing is true. Otherwise the call does nothing
	 * and showing keeps its old value.
	 */
	public void showPopWindow() {
		if(SearchPopWindow.showing){
			super.showPopWindow(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			resetBackground();
			showing = true;
		}
	}

	@SuppressLint("ResourceAsColor") class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int hight = ViewGroup.LayoutParams.WRAP_CONTENT;
			Resources resources = contentView.getContext().getResources();
			// The highlight is applied before the dispatch, so the tapped button is marked even
			// when it leads to another screen.
			setBackground(v, resources);
			if(v == tv_page){
				// The page popup is created and sized on the first tap only; later taps just show
				// it again. The menu's height is passed as the vertical offset.
				if(pagePop==null){
					pagePop = new PagePopWindow(parentView, inflater.inflate(R.layout.sun_home_menu_page_menu, null), BaseActivity, Reader);
					pagePop.createPopWindow(width, hight);
				}
				pagePop.showPopWindow(calculateX(v),contentView.getHeight());
			}else if(v == toc){
				// showOrHide runs before leaving for the contents screen, and also before sharing
				// below.
				prepareGoOther();
				Intent intent = new Intent(BaseActivity, TocMyActivity.class);
				BaseActivity.startBookmarksActivity(intent);
			}else if(v == progress){
				if(progressPop==null){
					progressPop = new ProgressPopWindow(parentView, inflater.inflate(R.layout.sun_home_progress_page_menu, null), BaseActivity, Reader);
					progressPop.createPopWindow(width, hight);
				}
				progressPop.showPopWindow(calculateX(v), contentView.getHeight());
			}else if(v == share){
				prepareGoOther();
				ViewUtils.ShareWeixin(BaseActivity, BaseActivity.getResources().getString(R.string.share_content), R.drawable.share_logo);
			}
		}
	}
}
