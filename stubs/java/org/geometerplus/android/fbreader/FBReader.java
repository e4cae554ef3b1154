/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.db.BookInfoBeanDB;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.ycreader.BaseReaderActivity;
import cn.garvitix.supercet.ycreader.activity.InfoGarviTix;
import cn.garvitix.supercet.ycreader.activity.LabelActivity;
import cn.garvitix.supercet.ycreader.view.AddNotePopWindow;
import cn.garvitix.supercet.ycreader.view.BookMarkView;
import cn.garvitix.supercet.ycreader.view.FootView;
import cn.garvitix.supercet.ycreader.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The reader screen (layout "main"): opens the book given by startSlef or openBookActivity,
 * keeps the reading position and, on finish, the reading percent of the history record.
 */
public class FBReader extends BaseReaderActivity {
	private static final String EXTRA_PATH = "fbreader.book.path";
	private static final String EXTRA_ID = "fbreader.book.id";
	private static final String EXTRA_TITLE = "fbreader.book.title";

	/** The reading-history record of the book being read. */
	public static BookInfoBean mBean;

	/** Brightness in percent; 0 means the system's. */
	private final ZLIntegerRangeOption myBrightnessOption =
			new ZLIntegerRangeOption("LookNFeel", "ScreenBrightness", 0, 100, 0);
	private FBReaderApp myFBReaderApp;
	private ZLAndroidWidget myWidget;
	private Book myBook;

	/**
	 * Opens the downloaded book file of the content. For a signed-in user the book is added to the
	 * reading history, or its record is touched; the handler gets what=333 when the reader closes.
	 */
	public static void startSlef(Activity activity, Content content, Person user, Handler handler, int position) {
		final File file = DownLoadFile.Instance(content).getCacheFile();
		final String username = user != null ? user.getUsername() : null;
		BookInfoBean bean = BookInfoBeanDB.getBookInfoBean(activity, content.getId(), username);
		if (bean != null) {
			BookInfoBeanDB.updateBookInfoBean(activity, content.getId(), username);
		} else {
			bean = new BookInfoBean();
			bean.setPath(file.getAbsolutePath());
			bean.setTitle(content.getName());
			bean.setCover(content.getCover());
			bean.setId(content.getId());
			bean.setType("book");
			bean.setPercent("0%");
			bean.setUsername(username);
			if (user != null) {
				BookInfoBeanDB.saveBookInfoBean(activity, bean);
			}
		}
		start(activity, file.getAbsolutePath(), bean, handler, position);
	}

	/** Opens a book of the reading history and touches its record. */
	public static void openBookActivity(Context context, String path, BookInfoBean bean, Handler handler, int position) {
		BookInfoBeanDB.updateBookInfoBean(context, bean.getId(), bean.getUsername());
		start(context, path, bean, handler, position);
	}

	private static void start(Context context, String path, BookInfoBean bean, Handler handler, int position) {
		final long id = bean.getId();
		mBean = bean;
		setHandler(handler, id, position);
		final Intent intent = new Intent(context, FBReader.class);
		intent.putExtra(EXTRA_PATH, path);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TITLE, bean.getTitle());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZLibrary.init(this);
		setContentView(R.layout.main);
		final String path = getIntent().getStringExtra(EXTRA_PATH);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title == null) {
			title = new File(path).getName();
		}
		myBook = new Book(getIntent().getLongExtra(EXTRA_ID, -1), path, title);
		InfoGarviTix.BOOK_NAME = title;

		final BookCollectionShadow collection = new BookCollectionShadow();
		myFBReaderApp = new FBReaderApp(collection);
		myWidget = (ZLAndroidWidget) findViewById(R.id.main_view);
		myFBReaderApp.setWindow(this, myWidget);
		myFBReaderApp.addAction("menu", new ShowMenuAction(this, myFBReaderApp));
		myFBReaderApp.addAction("selectionBookmark", new SelectionBookmarkAction(this, myFBReaderApp));
		TitleView.setFBReaderApp(myFBReaderApp);
		FootView.setFBReaderApp(myFBReaderApp);
		((BookMarkView) findViewById(R.id.root_view)).initData(myFBReaderApp);
		collection.bindToService(this, new Runnable() {
			public void run() {
				try {
					myFBReaderApp.openBook(myBook);
				} catch (IOException e) {
					UIUtil.showMessageText(FBReader.this, "无法打开 " + myBook.getPath());
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myBrightnessOption.getValue() > 0) {
			setScreenBrightness(myBrightnessOption.getValue());
		}
		myWidget.reset();
		myWidget.repaint();
	}

	@Override
	protected void onPause() {
		myFBReaderApp.storePosition();
		super.onPause();
	}

	/** Stores the position and the reading percent ("35%") of the history record, then closes. */
	@Override
	public void finish() {
		if (myFBReaderApp != null && myFBReaderApp.Model != null) {
			myFBReaderApp.storePosition();
			final ZLTextView.PagePosition position = myFBReaderApp.getTextView().pagePosition();
			final String percent = String.format(Locale.US, "%.0f%%", position.Current * 100f / position.Total);
			if (mBean != null) {
				mBean.setPercent(percent);
				final BookInfoBean stored = BookInfoBeanDB.getBookInfoBean(this, mBean.getId(), mBean.getUsername());
				if (stored != null) {
					stored.setPercent(percent);
					BookInfoBeanDB.saveBookInfoBean(this, stored);
				}
			}
		}
		super.finish();
	}

	/** A search hit chosen in SearchResultActivity leaves the hits shown until the panel is hidden. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 400 && resultCode == 400 && data != null && data.getBooleanExtra("showPanel", false)) {
			myFBReaderApp.showPopup(FBReaderApp.SEARCH_POPUP);
			myWidget.repaint();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			myFBReaderApp.runAction("menu");
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Adds the book, its title and the brightness the contents screen reads, then starts it. */
	public void startBookmarksActivity(Intent intent) {
		intent.putExtra("fbreader.book", SerializerUtil.serialize(myBook));
		intent.putExtra("fbreader.bookinfo", myBook.getTitle());
		intent.putExtra("fbreader.screen.brightness", getScreenBrightness());
		startActivity(intent);
	}

	/** The window brightness in percent, or the system brightness when the window sets none. */
	public int getScreenBrightness() {
		final float level = getWindow().getAttributes().screenBrightness;
		if (level >= 0) {
			return (int) (level * 100 + 0.5f);
		}
		return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
	}

	/** Sets the window brightness to 1..100 percent and keeps it for the next opening. */
	public void setScreenBrightness(int percent) {
		percent = Math.max(1, Math.min(100, percent));
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = percent / 100f;
		getWindow().setAttributes(attributes);
		myBrightnessOption.setValue(percent);
	}

	/** Shows or hides the menu through the "menu" action. */
	public void showOrHide() {
		myFBReaderApp.runAction("menu");
	}

	/**
	 * After a long press: a note under the selection opens the note actions popup at (x, y);
	 * otherwise the note editor opens for the selected text.
	 */
	static final class SelectionBookmarkAction extends FBAndroidAction {
		SelectionBookmarkAction(FBReader baseActivity, FBReaderApp fbreader) {
			super(baseActivity, fbreader);
		}

		@Override
		protected void run(Object... params) {
			final FBView view = Reader.getTextView();
			final ZLTextPosition start = view.getSelectionStartPosition();
			if (start == null) {
				return;
			}
			for (Bookmark bookmark : Reader.getVisibleBookmarks()) {
				if (bookmark.getParagraphIndex() <= view.getSelectionEndPosition().getParagraphIndex()
						&& bookmark.getEnd().getParagraphIndex() >= start.getParagraphIndex()) {
					view.clearSelection();
					final AddNotePopWindow popup = new AddNotePopWindow(BaseActivity, Reader, bookmark, bookmark.getText());
					popup.createPopWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popup.showPopWindow((Integer) params[0], (Integer) params[1]);
					return;
				}
			}
			final Intent intent = new Intent(BaseActivity, LabelActivity.class);
			intent.putExtra("existBookmark", false);
			intent.putExtra("fbreader.screen.brightness", BaseActivity.getScreenBrightness());
			BaseActivity.startActivity(intent);
		}
	}
}
