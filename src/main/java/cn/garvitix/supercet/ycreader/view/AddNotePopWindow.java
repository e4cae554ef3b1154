/*
 * Shows a small action popup over selected text with copy, search, note and delete actions tied to
 * one bookmark and its text. BasePopWindow inflates the layout. showPopWindow first shows the
 * popup at the touch point, and once layout reports its real size it hides it and shows it again,
 * moved inward if it would run off the screen. Every button click runs its action and then hides
 * the popup. Delete only gets its click listener after the book-collection service has bound, so
 * tapping it earlier does nothing.
 */
package cn.garvitix.supercet.ycreader.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.ycreader.activity.LabelActivity;
import cn.garvitix.supercet.ycreader.activity.SearchResultActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.resources.ZLResource;

public class AddNotePopWindow extends BasePopWindow {
	private View copyButton;
	private View searchButton;
	private View noteButton;
	private View clearButton;
	private Bookmark bookmark;
	private String text;
	/**
	 * Service proxy used only for deletion; it is usable only after the bindToService callback in
	 * init has run.
	 */
	private final BookCollectionShadow myCollection = new BookCollectionShadow();
	/**
	 * Measured popup size, filled in by the layout callback and read right after.
	 */
	private int contentW, contentH;
	public AddNotePopWindow(FBReader BaseActivity, FBReaderApp Reader, Bookmark bookmark, String text) {
		super(BaseActivity, Reader, R.layout.sun_pop_note_appearance);
		this.bookmark = bookmark;
		this.text = text;
		init();
	}
	
	// Re-shows the popup once its size is known so it stays inside the screen
	private void getContentWH(final int x,final int y){
		ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the callback runs only for this show; re-showing below lays
				// the view out again.
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				hidePopWindow();
				int x1 = x;
				int y1 = y;
				contentW = contentView.getWidth();
				contentH = contentView.getHeight();
				// Example: with a screen width of 1080, x = 900 and a width of 300, 1200 >= 1080,
				// so x1 becomes 1080 - 10 - 300 = 770, leaving a 10-pixel margin.
				if(contentW + x >= InfoApp.SCREENT_W){
					x1 = InfoApp.SCREENT_W - 10 - contentW;
				}
				if(contentH + y >= InfoApp.SCREENT_H){
					y1 = InfoApp.SCREENT_H - 10 - contentH;
				}
				showPopWindow(Gravity.NO_GRAVITY, x1, y1);
			}
		});
	}
	
	private void init(){
		copyButton = contentView.findViewById(R.id.copy_button_sun_pop_note_appearance);
		searchButton = contentView.findViewById(R.id.search_button_sun_pop_note_appearance);
		noteButton = contentView.findViewById(R.id.note_button_sun_pop_note_appearance);
		clearButton = contentView.findViewById(R.id.clear_button_sun_pop_note_appearance);
		// The delete button is always visible but has no listener until the service binds.
		clearButton.setVisibility(View.VISIBLE);
		copyButton.setOnClickListener(myOnclickListener);
		searchButton.setOnClickListener(myOnclickListener);
		noteButton.setOnClickListener(myOnclickListener);
		myCollection.bindToService(BaseActivity, new Runnable() {
			public void run() {
				clearButton.setOnClickListener(myOnclickListener);
			}
		});
	}
	
	private View.OnClickListener myOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_button_sun_pop_note_appearance:
				doCopy(text);
				break;
			
			case R.id.search_button_sun_pop_note_appearance:
				doSerach(text);
				break;
				
			case R.id.note_button_sun_pop_note_appearance:
				doNote();
				break;
				
			case R.id.clear_button_sun_pop_note_appearance:
				deleteBookmark(bookmark);
				break;
				
			default:
				break;
			}
			// Runs after every branch, including unlisted ids, so any click closes the popup; the
			// isShowing check makes this harmless when doSerach or doNote has already hidden it.
			hidePopWindow();
		}
	};
	
	private void doSerach(String searchText){
		hidePopWindow();
		Intent intent = new Intent(BaseActivity, SearchResultActivity.class);
		intent.putExtra("searchText", searchText);
		// The result comes back to the reader activity tagged with request code 400.
		BaseActivity.startActivityForResult(intent,400);
	}
	
	private void doCopy(String text){
		ClipboardManager clipboard = (ClipboardManager) BaseActivity.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		final ZLResource resource = ZLResource.resource("selection");
		// Reads the clipboard back and substitutes it for %s in the localized textInBuffer message
		// from the selection resource.
		UIUtil.showMessageText(BaseActivity, resource.getResource("textInBuffer").getValue().replace("%s", clipboard.getText()));
	}
	
	private void doNote() {
		
		hidePopWindow();
		Intent intent = new Intent();
		intent.setClass(BaseActivity, LabelActivity.class);
		intent.putExtra("existBookmark", true);
		// LabelActivity receives the bookmark in serialized form rather than the object itself,
		// together with the reader's current screen brightness.
		intent.putExtra("fbreader.bookmark", SerializerUtil.serialize(bookmark));
		intent.putExtra("fbreader.screen.brightness", BaseActivity.getScreenBrightness());
		BaseActivity.startActivity(intent);
	}

	private void deleteBookmark(Bookmark bookmark) {
		// After the service removes the bookmark, resetting and repainting the view widget redraws
		// the page without it.
		myCollection.deleteBookmark(bookmark);
		Reader.getViewWidget().reset();
		Reader.getViewWidget().repaint();
	}
	
	/**
	 * Shows at (x, y) with no gravity so the popup gets laid out, then registers the listener that
	 * measures and repositions it.
	 */
	public void showPopWindow(int x, int y){
		super.showPopWindow(Gravity.NO_GRAVITY, x, y);
		getContentWH(x, y);
	}
}
