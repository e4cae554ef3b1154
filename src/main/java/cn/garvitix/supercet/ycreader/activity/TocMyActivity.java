/*
 * Shows the open book's table of contents and notes as three pages in a ViewPager, switched by a
 * row of three buttons that follow the swiped page. The activity is the TocPageListener handed to
 * TocPageAdapter, and the pages get their data through it. That data is the TOC tree from the
 * shared FBReaderApp, a map from paragraph to title, bookmarks grouped by chapter, relative times
 * and jumps to a paragraph. onCreate reads the screen brightness and book title from the intent,
 * and onResume applies that brightness to this window.
 */
package cn.garvitix.supercet.ycreader.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.garvitix.supercet.BaseFragmentActivity;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.adapter.BaseOnPageChangeAdapter;
import cn.garvitix.supercet.ycreader.adapter.TocPageAdapter;
import cn.garvitix.supercet.ycreader.adapter.TocPageListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * 书的目录和笔记页  
 */  
public class TocMyActivity extends BaseFragmentActivity implements TocPageListener {
	private FBReaderApp mFBReaderApp;  
	private ViewPager mViewPager;  
	private TOCTree mRoot;  
	private TocPageAdapter mTocPageAdapter;   
	private Book mBook;  
	/**
	 * Index i of this array is the button for pager page i.
	 */
	private Button[] mMenuButtons = new Button[3]; 
	/**
	 * Last page index chosen by a button click.
	 */
	private int mIndex;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		// A missing extra gives 0, which setScreenBrightness raises to 1.
		brightness = getIntent().getIntExtra("fbreader.screen.brightness", 0);
		setContentView(R.layout.sun_toc_activity);  
		initLayout();  
	}  

	private int brightness;
	@Override  
	protected void onResume() { 
		super.onResume();  
		// 恢复原亮度  
		setScreenBrightness(brightness); 
	}  
	public void MyOnClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void setScreenBrightness(int brightness) {  
		if (brightness < 1)  
			brightness = 1;  
		else if (brightness > 100)  
			brightness = 100;  
		WindowManager.LayoutParams attributes = super.getWindow().getAttributes();  
		// Window brightness runs from 0 to 1, so the 1..100 value is scaled: 50 becomes 0.5, and a
		// clamped 0 becomes 0.01.
		attributes.screenBrightness = (brightness / 100.0F);  
		getWindow().setAttributes(attributes);  
	}  

	/** 
	 * 设置布局 
	 */  
	private void initLayout() {  
		TextView titleTextView = (TextView) findViewById(R.id.toc_title); 
		mBook = SerializerUtil.deserializeBook(getIntent().getStringExtra("fbreader.book")); 
		String bookName = getIntent().getStringExtra("fbreader.bookinfo");
		titleTextView.setText(bookName);
		initData();
		// The buttons are looked up before the pager is wired, because the pager's page listener
		// restyles them.
		initTopMenu();  
		initViewPager();  

	}  

	private void initData() {  
		mFBReaderApp = (FBReaderApp) ZLApplication.Instance();  
		mRoot = mFBReaderApp.Model.TOCTree;  
		
	}  

	private void initViewPager() {  
		mTocPageAdapter = new TocPageAdapter(getSupportFragmentManager(), this);  
		mViewPager = (ViewPager) findViewById(R.id.toc_viewpager);  
		mViewPager.setAdapter(mTocPageAdapter);  
		mViewPager.setOnPageChangeListener(new BaseOnPageChangeAdapter() {

			@Override
			public void onPageSelected(int index) {
				changeRadioButton(index);
			}
		});
	}  

	/** 
	 * 重新设置TocPage的导航按钮状态 
	 */  
	private void changeRadioButton(int index) {
		// Only the button at index is selected and white; an index outside 0..2 leaves all three
		// unselected.
		for (int i = 0; i < mMenuButtons.length; i++) {  
			if(index == i){
				mMenuButtons[i].setTextColor(getResources().getColor(R.color.white));
				mMenuButtons[i].setSelected(true);
			}else{
				mMenuButtons[i].setTextColor(getResources().getColor(R.color.toc_navigation_background));
				mMenuButtons[i].setSelected(false);
			}
		}  
	}

	private void initTopMenu() {  
		mMenuButtons[0] = (Button) findViewById(R.id.menu_1);  
		mMenuButtons[1] = (Button) findViewById(R.id.menu_2);  
		mMenuButtons[2] = (Button) findViewById(R.id.menu_3);
		changeRadioButton(0);
	}  

	/** 
	 * 根据点击的导航按钮切换页面 
	 */  
	public void MyRadioOnClick(View v){  
		
		// An unknown view id keeps the previous mIndex, so the pager goes back to the last chosen
		// page.
		switch (v.getId()) {
		case R.id.menu_1:
			mIndex = 0;
			break;
		case R.id.menu_2:
			mIndex = 1;
			break;
		case R.id.menu_3:
			mIndex = 2;
			break;
		default:
			break;
		}
		mViewPager.setCurrentItem(mIndex);
	}  
	@Override  
	public int getPages() {  
		return 3;  
	}  

	@Override  
	public TOCTree getTOCTree() {  
		return mRoot;  
	}  

	@Override  
	public FBReaderApp getFBReaderApp() {  
		return mFBReaderApp;  
	}  

	/** 
	 * 计算listview的数据 
	 * 将书签按照章节归类 
	 */  
	@Override
	public List<Object> calcListDatas(List<Bookmark> bookmarks, TreeMap<Integer, String> tocMap) {
		Map<Integer, List<Object>> tempMap = new TreeMap<Integer, List<Object>>();  
		Map.Entry<Integer, String> temp = null;  
		// This writes into the caller's map, so the end key stays there afterwards. Bookmarks
		// after the last real chapter are filed under it, headed by the last chapter's title.
		tocMap.put(Integer.MAX_VALUE, null); // an end key past the last chapter
		for (int i = 0; i < bookmarks.size(); i++) {  
			int paragraphIndex = bookmarks.get(i).getParagraphIndex();  
			// TOC keys ascend. temp ends as the last chapter starting at or before the bookmark.
			// The bookmark is filed under the first chapter key past it, with that chapter title
			// added once before the group. For example, with {0:"A", 100:"B"}, a bookmark at
			// paragraph 50 goes under key 100 as ["A", bookmark].
			for (Map.Entry<Integer, String> tocEntry : tocMap.entrySet()) {   
				if (tocEntry.getKey() <= paragraphIndex) {  
					temp = tocEntry;  
					continue;  
				} else {  
					List<Object> list = tempMap.get(tocEntry.getKey());  
					if (list == null) {  
						list = new ArrayList<Object>();  
					}  
					if (temp != null && list.isEmpty()) {  
						list.add(temp.getValue());  
						tempMap.put(tocEntry.getKey(), list);  
					} else {  
						tempMap.put(tocEntry.getKey(), list);  
					}  
					// The bookmark follows the heading title, or earlier bookmarks of the same
					// group.
					list.add(bookmarks.get(i));  
					break;  
				}  
			}  
		}  
		List<Object> listDatas = new ArrayList<Object>();  
		// TreeMap keys ascend, so groups come out in chapter order. The result is a flat list of
		// title strings, each followed by its bookmarks in the order the bookmarks were given.
		for (Map.Entry<Integer, List<Object>> tempEntry : tempMap.entrySet()) {  
			listDatas.addAll(tempEntry.getValue());  
		}  

		return listDatas;  

	}  
	@Override  
	public TreeMap<Integer, String> getTOCMap() {  
		//将所有的目录放入TreeMap中 ，按章节位置排序  
		TreeMap<Integer, String> tocMap = new TreeMap<Integer, String>();  
		TOCTree tocTree = getTOCTree();  
		if (tocTree != null) {  
			// Each entry is keyed by the paragraph it references; when two entries share a
			// paragraph, the later put replaces the earlier title.
			for (int i = 0; i < tocTree.getSize(); ++i) {  
				final TOCTree treeByParagraphNumber = tocTree.getTreeByParagraphNumber(i);   
				if (treeByParagraphNumber != null  
						&& treeByParagraphNumber.getReference() != null) {   
					tocMap.put(treeByParagraphNumber.getReference().ParagraphIndex,
							treeByParagraphNumber.getText());  
				}  
			}  
			return tocMap;  
		} else {  
			return tocMap;  
		}  
	}  

	@Override  
	public String clacTime(Date date) {  
		long ctime = System.currentTimeMillis();  
		// Seconds elapsed. For example, 7,500 s is under a day and gives 7500/3600 = 2小时前. Months
		// count as 30 days, and a future date gives a negative offset and so 刚刚.
		long ofsetTime = (ctime - date.getTime()) / 1000;  
		String time = "";  
		if (ofsetTime < 60) {   //小于1分钟  
			time = "刚刚";  
		} else if (ofsetTime < 60 * 60) {       //小于1小时  
			time = ofsetTime / 60 + "分钟前";  
		} else if (ofsetTime < 60 * 60 * 24) {   //小于1天  
			time = ofsetTime / 60 / 60 + "小时前";  
		} else if (ofsetTime < 60 * 60 * 24 * 30) {  //小于1月  
			time = ofsetTime / 60 / 60 / 24 + "天前";  
		} else {  
			time = ofsetTime / 60 / 60 / 24 / 30 + "月前";  
		}  
		return time;  
	}  

	/** 
	 * 用户点击了笔记，跳转到笔记所在位置 
	 * @param paragraphIndex 笔记所在段落
	 */  
	@Override  
	public void gotoPosition(int paragraphIndex) {  
		final FBReaderApp fbreader = getFBReaderApp();  
		// Moves to the start of the paragraph, with both offsets 0, and brings the book view back
		// before this page closes.
		fbreader.BookTextView.gotoPosition(paragraphIndex, 0, 0);  
		fbreader.showBookTextView();  
		finish(); 

	}  

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Any key press closes the page, not only Back, and returning false reports the event as
		// unhandled.
		finish();  
		return false;  
	}  
}
