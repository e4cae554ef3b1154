/*
 * Runs a search bar popup at the top of the reader screen and hands the query to a separate
 * results screen. createPopWindow must come before showPopWindow or setEditTextString, since it
 * looks up the input and buttons and installs their listeners. Showing the bar sets the static
 * showing flag and leaves full screen, and dismissing it reverses both. A long press on the input
 * opens a small popup whose paste button copies clipboard text into the field.
 */
package cn.garvitix.supercet.ycreader.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.ycreader.activity.InfoGarviTix;
import cn.garvitix.supercet.ycreader.activity.SearchResultActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SearchPopWindow extends BasePopWindow {

	private ImageButton ib_back,ib_search;
	private EditText editText;
	public static boolean showing = false;
	private PopupWindow copyPop;
	
	private void initView(){
		ib_back = (ImageButton) contentView.findViewById(R.id.ib_head_back);
		ib_search = (ImageButton) contentView.findViewById(R.id.ib_head_search);
		editText = (EditText) contentView.findViewById(R.id.et_search);
		// Focus is granted only on tap, and update() then refreshes the popup so the field can
		// take keyboard input.
		editText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				update();
			}
		});
		editText.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				showCopyPopWindow();
				return true;
			}
		});
	}
	
	private void showCopyPopWindow(){
		View contentView = inflater.inflate(R.layout.sun_pop_copy_appearance, null);
		// The paste popup is built once and reused; outside touches plus a background drawable let
		// a tap elsewhere close it.
		if (copyPop == null)
		{
			copyPop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			copyPop.setOutsideTouchable(true);
			copyPop.setBackgroundDrawable(new BitmapDrawable());
		}
		// The offset is half the field's size, measured against parentView; a 600x80 field gives
		// (300, 40).
		copyPop.showAtLocation(parentView, Gravity.NO_GRAVITY, editText.getWidth()/2, editText.getHeight()/2);
    	
		View btn_paste = contentView.findViewById(R.id.paste_button);
		btn_paste.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setPasteStr();
				copyPop.dismiss();
			}
		});
	}

	private void setPasteStr() {
		ClipboardManager c = (ClipboardManager) BaseActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
		CharSequence pasteStr = c.getText(); 
		// When the clipboard holds no text, nothing is pasted and the field keeps its contents.
		if(pasteStr != null){
			setEditTextString(pasteStr.toString());
		}
	}
	
	public void  KeyBoardCancle(){
	View 	view = BaseActivity.getWindow().peekDecorView();
	// peekDecorView gives null before the window's decor exists, and the keyboard is then left
	// alone.
	if (view != null) {
	InputMethodManager inputmanger = (InputMethodManager) BaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	}


	/**
	 * Closes the bar and keyboard, and also removes highlighted matches from the current text
	 * view.
	 */
	private void hide(){
		hidePopWindow();
		KeyBoardCancle();
		Reader.getTextView().clearFindResults();
	}
	
	public SearchPopWindow(FBReader BaseActivity, FBReaderApp Reader){
		super(BaseActivity,Reader, R.layout.sun_home_search_page_menu);
	}
	
	public void setEditTextString(String s){
		editText.setText(s);
	}
	
	private void initListener(){
		ib_back.setOnClickListener(listener);
		ib_search.setOnClickListener(listener);
	}
	
	private OnClickListener listener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == ib_back){
				Reader.closeWindow();
			}else if(v == ib_search){
					String searchStr= editText.getText().toString();
					// Only the exact empty string is rejected; a query of spaces such as "  " is
					// still searched, with the pattern stored in the reader's option and request
					// code 400 used for the result.
					if(!"".equals(searchStr)){
						hide();
						Reader.TextSearchPatternOption.setValue(searchStr);
						Reader.getTextView().clearFindResults();
						
						Intent intent = new Intent(BaseActivity,SearchResultActivity.class);
						intent.putExtra("searchText", searchStr);
						BaseActivity.startActivityForResult(intent, 400);
					}
			}
		}
	};
	
	public void fullScreen(boolean b){
		Window window = BaseActivity.getWindow();
        // Each branch sets one flag and clears the opposite one, so this call never leaves both
        // set.
        if (b){
        	window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }else{
        	window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        	window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
	}
	@Override
	public void createPopWindow(int width, int height) {
		super.createPopWindow(width, height);
		initView();
		initListener();
		// Any dismissal resets the shared flag and restores full screen, undoing what
		// showPopWindow changed.
		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				showing = false;
				fullScreen(true);
			}
		});
	}
	
	public void showPopWindow(){
		// Anchored top-left, pushed down by the status bar height so it sits below it.
		super.showPopWindow(Gravity.TOP | Gravity.LEFT, 0, InfoGarviTix.statusBarH);
		showing = true;
		fullScreen(false);
	}


	@Override
	public void hidePopWindow() {
		super.hidePopWindow();
		// Also closes the paste popup so it cannot stay on screen without the bar.
		super.hidePopWindow(copyPop);
	}
	
	
}
