/*
 * Provides a page-settings popup for choosing the background wallpaper, changing the base font
 * size and setting screen brightness. createPopWindow calls initView, initData and initListener in
 * that order. Views are found first, then the radio button for the stored wallpaper is checked
 * before any listener is attached, so that first check writes no option and triggers no repaint.
 * Wallpaper and font changes write FBReader options and call rePaint to redraw the page; font
 * changes also record a page-info entry for the book and user. showing, subscriptW and brightness
 * are static, so every instance shares them.
 */
package cn.garvitix.supercet.ycreader.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.BookPageInfoBean;
import cn.garvitix.supercet.db.BookPageInfoBeanDB;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class PagePopWindow extends BasePopWindow2{
	
	/**
	 * Set by showPopWindow and cleared by the dismiss listener.
	 */
	public static boolean showing = false;
	/**
	 * Measured on the first layout and then reused by every later show, including shows of new
	 * instances.
	 */
	private static int subscriptW = 0;
	/**
	 * Holds the last brightness picked on the seek bar. It is 50 until the bar is first moved.
	 */
	private static int brightness = 50;
	private RadioButton night_rb ;
	private RadioButton quiet_rb ;
	private RadioButton defalut_rb ;
	private RadioButton eye_rb ;
	private RadioButton pager_rb ;
	
	private View subscriptImageView;
	private SeekBar seekBar;
	private View increaseFont;
	private View decreaseFont;
	private MyRadioGroup myRadioGroup;
	private String prefix = "wallpapers/";
	private String suffix = ".png";
	/**
	 * Positions in this array match the radio buttons in both the listener and initData: 0
	 * default, 1 pager, 2 eye, 3 quiet, 4 night.
	 */
	private String[] wallPapers = new String[]{
			prefix+"bg_white"+suffix,
			prefix+"bg_yellow"+suffix,
			prefix+"bg_green"+suffix,
			prefix+"bg_quiet"+suffix,
			prefix+"bg_blue"+suffix
	};

	/**
	 * Both options are taken from the defaultLight colour profile, so every change here is written
	 * to that profile's options.
	 */
	private ColorProfile base = ColorProfile.get("defaultLight");
    private ZLStringOption wallpaperOption = base.WallpaperOption;
    private ZLColorOption regularTextOption = base.RegularTextOption;
	
	
	public PagePopWindow(View parentView, View contentView, FBReader BaseActivity, FBReaderApp Reader) {
		super(parentView, contentView, BaseActivity, Reader);
	}

	@Override
	public void createPopWindow(int w, int h) {
		super.createPopWindow(w, h);
		init();
	}
	
	private void init(){
		initView();
		initData();
		initListener();
	}
	
	private void initListener() {
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showing = false;
			}
		});
		seekBar.setOnSeekBarChangeListener(seekbarChangeListener);
		increaseFont.setOnClickListener(myClickListener);
		decreaseFont.setOnClickListener(myClickListener);
		
		myRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.default_rb:
					wallpaperOption.setValue(wallPapers[0]);
					break;
				case R.id.pager_rb:
					wallpaperOption.setValue(wallPapers[1]);
					break;
				case R.id.eye_rb:
					wallpaperOption.setValue(wallPapers[2]);
					break;
				case R.id.quiet_rb:
					wallpaperOption.setValue(wallPapers[3]);
					break;
				case R.id.night_rb:
					wallpaperOption.setValue(wallPapers[4]);
					// Only the night choice sets the regular text colour; the other choices do not
					// set it.
					regularTextOption.setValue(new ZLColor(Color.parseColor("#3c2c24")));
					break;

				default:
					break;
				}
				// Repaint runs for every checked id, including ids that fall into default.
				rePaint();
			}
		});
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZLIntegerRangeOption fontSizeOption = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
			int myDelta = 0;
			// FBReader.isAccurateLoadPage is cleared on every size button click.
			FBReader.isAccurateLoadPage = false;
			switch (v.getId()) {
			case R.id.increase_font_textview_page_menu:
				// Each tap adds or subtracts the pixel equivalent of 4 sp, as returned by sp2px.
				myDelta = ZLibrary.Instance().sp2px(4.0f);
				break;
			case R.id.decrease_font_textview_page_menu:
				myDelta = -ZLibrary.Instance().sp2px(4.0f);
				break;
			default:
				break;
			}
			// A click on any other id leaves myDelta at 0, but it still writes the value back,
			// records page info and repaints.
			int fontSize = fontSizeOption.getValue() + myDelta;
			fontSizeOption.setValue(fontSize);
			updateBookPageInfo(fontSize);
			rePaint();
		}
		
	};
	
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Brightness is applied only when the finger lifts, using the last value stored by
			// onProgressChanged. A touch with no movement applies whatever value brightness
			// already held.
			BaseActivity.setScreenBrightness(brightness);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			brightness = progress;
		}
	};

	
	/**
	 * Saves a record only when none exists yet for this book, user and font size, so returning to
	 * a size already seen adds no second record. FBReader.mBean and InfoApp.USER must be set when
	 * this runs.
	 */
	private void updateBookPageInfo(int fontSize){
    	long bookId = FBReader.mBean.getId();
    	String username = InfoApp.USER.getUsername();
    	String title = FBReader.mBean.getTitle();
    	BookPageInfoBean bean = BookPageInfoBeanDB.getBookPageInfoBeanDB(BaseActivity, bookId, username, fontSize);
    	System.out.println("#############################updateBookPageInfo####### bean:"+bean);
    	if(bean == null){
    		BookPageInfoBean newBean = new BookPageInfoBean(bookId,username, title, fontSize);
    		BookPageInfoBeanDB.saveBookPageInfoBeanDB(BaseActivity, newBean);
    	}
    }
	
	/**
	 * Text caches are cleared before the widget is reset and repainted, so the page is drawn again
	 * with the new font size or wallpaper.
	 */
	private void rePaint(){
		Reader.clearTextCaches();
		Reader.getViewWidget().reset();
		Reader.getViewWidget().repaint();
	}

	private void initView(){
		subscriptImageView = contentView.findViewById(R.id.iv_subscript);
		
		myRadioGroup = (MyRadioGroup)contentView.findViewById(R.id.background_rg);
		defalut_rb = (RadioButton)contentView.findViewById(R.id.default_rb);
		pager_rb = (RadioButton)contentView.findViewById(R.id.pager_rb);
		eye_rb = (RadioButton)contentView.findViewById(R.id.eye_rb);
		night_rb = (RadioButton)contentView.findViewById(R.id.night_rb);
		quiet_rb = (RadioButton)contentView.findViewById(R.id.quiet_rb);
		
		seekBar = (SeekBar)contentView.findViewById(R.id.seekbar_system_page_menu);
		increaseFont = contentView.findViewById(R.id.increase_font_textview_page_menu);
		decreaseFont = contentView.findViewById(R.id.decrease_font_textview_page_menu);
		
		// The bar starts at the current brightness. brightness keeps its old value until the progress
		// changes.
		seekBar.setProgress(BaseActivity.getScreenBrightness());
	}
	
	/**
	 * If the stored wallpaper matches none of the five paths, index stays -1 and the default
	 * button is checked.
	 */
	private void initData(){
		String wallPager = wallpaperOption.getValue();
		int index = -1;
		for (int i = 0; i < wallPapers.length; i++) {
			if(wallPager.equals(wallPapers[i])){
				index = i;
			}
		}
		
		if(index ==0 ){
			defalut_rb.setChecked(true);
		}else if(index ==1 ){
			pager_rb.setChecked(true);
		}else if(index ==2 ){
			eye_rb.setChecked(true);
		}else if(index ==3 ){
			quiet_rb.setChecked(true);
		}else if(index ==4 ){
			night_rb.setChecked(true);
		}else{
			defalut_rb.setChecked(true);
		}
	}
	
	/**
	 * Places the pointer image so its centre is at x; with x = 250 and width 40 it calls
	 * setX(230). On the first show subscriptW is still 0, so the immediate setX puts the image's
	 * left edge at x. The one-shot layout listener then measures the width and corrects the
	 * position. Later shows use the cached width directly.
	 */
	public void showPopWindow(final int x, int y) {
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
		PagePopWindow.showing = true;
	}
}
