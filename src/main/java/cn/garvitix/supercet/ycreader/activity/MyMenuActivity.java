/*
 * Overlay menu over the reader that takes the reader activity and FBReaderApp from static fields
 * of ShowMenuAction rather than from its intent. All taps go through one MyOnclickListener, which
 * highlights the tapped bottom button and then opens the contents, a page or progress pop-up, the
 * share dialog or search, or closes the reader. The page and progress pop-ups are created lazily
 * and only one shows at a time. A tap on the content area closes an open pop-up first and finishes
 * the menu only when none is open.
 */
package cn.garvitix.supercet.ycreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.view.ViewUtils;
import cn.garvitix.supercet.ycreader.view.BasePopWindow2;
import cn.garvitix.supercet.ycreader.view.PagePopWindow;
import cn.garvitix.supercet.ycreader.view.ProgressPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.ShowMenuAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class MyMenuActivity extends Activity {

	private View contentView;//内容视图
	private View toc;//toc
	private View tv_page;//页码
	private View ib_back;//返回
	private View ib_search;//搜索
	private View share;//分享
	private View progress;//进度
	/**
	 * Holds the four bottom buttons whose backgrounds setBackground toggles; back and search are
	 * not in it.
	 */
	private List<View> buttonViews = new ArrayList<View>();
	private PagePopWindow pagePop;
	private ProgressPopWindow progressPop;
	private FBReaderApp Reader;
	private FBReader BaseActivity;
	private EditText editText;// 搜索框
	private LayoutInflater inflater;
	private View parentView;
	private MyOnclickListener myOnClickListener;
	
	private void initView(){
		contentView = findViewById(R.id.content);
		tv_page = findViewById(R.id.page_textview_home_menu);
		toc = findViewById(R.id.mulu_textview_home_menu);
		progress = findViewById(R.id.progress_textview_home_menu);
		share = findViewById(R.id.share_textview_home_menu);
		ib_back = findViewById(R.id.ib_head_back);
		ib_search = findViewById(R.id.ib_head_search);
		editText = (EditText) findViewById(R.id.et_search);
		buttonViews.add(progress);
		buttonViews.add(share);
		buttonViews.add(toc);
		buttonViews.add(tv_page);
		// ShowMenuAction must have set both before this activity starts; the contents, page,
		// progress, share, back and search branches rely on them.
		BaseActivity = ShowMenuAction.BaseActivity;
		Reader = ShowMenuAction.Reader;
		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// A second, detached inflation of the menu layout, used only as the parent view passed to
		// the pop-ups.
		parentView = inflater.inflate(R.layout.sun_mymenu_layout, null);
	}
	
	private void initListener() {
		myOnClickListener = new MyOnclickListener();
		contentView.setOnClickListener(myOnClickListener);
		tv_page.setOnClickListener(myOnClickListener);
		toc.setOnClickListener(myOnClickListener);
		progress.setOnClickListener(myOnClickListener);
		share.setOnClickListener(myOnClickListener);
		ib_back.setOnClickListener(myOnClickListener);
		ib_search.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * Horizontal centre of the view within its parent, e.g. x 200 and width 100 give 250; this and
	 * the view height position the pop-ups.
	 */
	private int calculateX(View view) {
		float x = view.getX();
		return (int) (x + view.getWidth() / 2.0F);
	}
	/**
	 * Each pop-up stays null until it is first opened, so every check guards against null.
	 */
	private void closeAllPopWindow() {
		if (getShowing(pagePop)) {
			pagePop.dismiss();
		}
		if (getShowing(progressPop)) {
			progressPop.dismiss();
		}
	}
	
	private void closePopWindow(BasePopWindow2 basePopWindow) {
		if (basePopWindow != null && basePopWindow.isShowing()) {
			basePopWindow.dismiss();
		}
	}
	
	private boolean getShowing(BasePopWindow2 basePopWindow) {
		return basePopWindow != null && basePopWindow.isShowing();
	}
	
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Highlighting runs before the switch, so a tap on back, search or the content clears
			// the background of all four bottom buttons.
			setBackground(v, getResources());
			switch (v.getId()) {
			case R.id.mulu_textview_home_menu:// 目录
				closeAllPopWindow();
				// The contents screen is started through the reader activity, and this menu then
				// finishes.
				Intent intent = new Intent(BaseActivity, TocMyActivity.class);
				BaseActivity.startBookmarksActivity(intent);
				finish();
				break;
			// 页码
			case R.id.page_textview_home_menu:
				closePopWindow(progressPop);
				// Created once and then reused; the progress pop-up was closed just above, so the
				// two never overlap.
				if (pagePop == null) {
					pagePop = new PagePopWindow(parentView, inflater.inflate(
							R.layout.sun_home_menu_page_menu, null), BaseActivity, Reader);
					pagePop.createPopWindow(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				pagePop.showPopWindow(calculateX(v), v.getHeight());
				break;
			// 分享
			case R.id.share_textview_home_menu:
				closeAllPopWindow();
				// The dialog is built on the reader activity, so it stays up after this menu
				// finishes on the next line.
				ViewUtils.ShareWeixin(BaseActivity, BaseActivity.getResources().getString(R.string.share_content),
						R.drawable.share_logo);
				MyMenuActivity.this.finish();
				break;
			// 进度
			case R.id.progress_textview_home_menu:
				closePopWindow(pagePop);
				if (progressPop == null) {
					progressPop = new ProgressPopWindow(parentView, inflater.inflate(
							R.layout.sun_home_progress_page_menu, null), BaseActivity,
							Reader);
					progressPop.createPopWindow(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				progressPop.showPopWindow(calculateX(v), v.getHeight());
				break;

			// 返回
			case R.id.ib_head_back:
				// The menu finishes first and then the reader window is closed.
				finish();
				Reader.closeWindow();
				break;

			// 搜索
			case R.id.ib_head_search:
				// Clears old search results, sends a blank keyword as a null "searchText", and has
				// the reader activity receive the result under request code 400.
				Reader.getTextView().clearFindResults();
				Intent searchIntent = new Intent(BaseActivity, SearchResultActivity.class);
				String keyword = editText.getText().toString().trim();
				searchIntent.putExtra("searchText", keyword.length() > 0 ? keyword : null);
				BaseActivity.startActivityForResult(searchIntent, 400);
				finish();
				
				break;
			case R.id.content:
				// While a pop-up is open, a tap on the content only closes it and keeps the menu.
				if (getShowing(pagePop) || getShowing(progressPop)) {
					closePopWindow(pagePop);
					closePopWindow(progressPop);
					break;
				}
				finish();
				break;
			default:
				break;

			}
		}
	}
	
	/**
	 * Only a tapped button from the list gets the selected colour; any other view clears all four.
	 */
	private void setBackground(View myButton, Resources resources) {
		for (View customButton : buttonViews) {
			if (myButton == customButton) {
				customButton.setBackgroundDrawable(resources
						.getDrawable(R.color.menu_navigation_selected));
			} else {
				customButton.setBackgroundDrawable(null);
			}
		}
	}
	
	private void resetBackground() {
		tv_page.setBackgroundDrawable(null);
		toc.setBackgroundDrawable(null);
		progress.setBackgroundDrawable(null);
		share.setBackgroundDrawable(null);
	}
	
	private void init(){
		initView();
		initListener();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_mymenu_layout);
		init();
	}
}
