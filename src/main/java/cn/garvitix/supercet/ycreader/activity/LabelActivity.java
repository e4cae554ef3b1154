/*
 * Note editor for a text selection in the reader. It either edits the note of an existing bookmark
 * passed in serialized form, or creates a selection bookmark from the current FBView selection.
 * onCreate reads the intent extras, then init runs initView, initData and initListener in that
 * order, because initData fills the views that initView finds. OK stores a non-empty note and
 * cancel just finishes; the bookmark collection is bound while the activity lives and unbound in
 * onDestroy.
 */
package cn.garvitix.supercet.ycreader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.utils.PointUtils;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class LabelActivity extends BaseActivity {

	private Button btn_cancle;// 取消button
	private Button btn_ok;// 确认Button
	private EditText editText;// 输入框
	// 屏幕绘制View
	private FBView fbView;
	private FBReaderApp Reader;
	private final BookCollectionShadow myCollection = new BookCollectionShadow();
	private TextView tv;// 原文
	private boolean existBookmark;// 是否存在书签
	private Bookmark bookmark;// 书签
	private String selectedText;// 选中的文字
	private int brightness;
	private ZLTextPosition start;
	private ZLTextPosition end;


	private void initView() {
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv = (TextView) findViewById(R.id.tv_orginal);
		editText = (EditText) findViewById(R.id.et_content);
	}

	/**
	 * Clamps the value to 1..100 and applies it as a window brightness fraction, so the intent
	 * default of 0 becomes 1 and then 0.01.
	 */
	private void setScreenBrightness(int brightness) {
		if (brightness < 1) {
			brightness = 1;
		} else if (brightness > 100) {
			brightness = 100;
		}

		WindowManager.LayoutParams attributes = super.getWindow().getAttributes();

		attributes.screenBrightness = brightness / 100F;
		getWindow().setAttributes(attributes);
	}

	private void initData() {
		Reader = (FBReaderApp) ZLApplication.Instance();
		fbView = Reader.getTextView();
		// For an existing bookmark the text and note come from the bookmark and start and end stay
		// null; a note equal to PointUtils.suffix is kept out of the edit box.
		if (existBookmark && bookmark != null) {
			selectedText = bookmark.getText();
			if (!bookmark.getNote().equals(PointUtils.suffix)) {
				editText.setText(bookmark.getNote());
			}
		} else {
			// For a new note the selection bounds are captured now, because they are passed to
			// addSelectionBookmark2 when OK is pressed.
			selectedText = fbView.getSelectedText();// 从FBView中获取选中的文字
			start = fbView.getSelectionStartPosition();
			end = fbView.getSelectionEndPosition();
		}
		tv.setText(selectedText);
		
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		
		setScreenBrightness(brightness);
	}

	private void initListener() {
		btn_ok.setOnClickListener(btnListener);
		btn_cancle.setOnClickListener(btnListener);
		// The OK listener is set again once the collection service is bound; it was already set
		// just above, so the button responds before binding as well.
		myCollection.bindToService(this, new Runnable() {
			@Override
			public void run() {
				btn_ok.setOnClickListener(btnListener);
			}

		});
	}

	private void init() {
		initView();// 初始化控件
		initData();
		initListener();
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_cancle) {
				LabelActivity.this.finish();
			} else if (v == btn_ok) {
				String note = editText.getEditableText().toString();
				// An empty note still finishes the activity with nothing saved; an existing
				// bookmark is saved through the collection, a new one through FBReaderApp.
				if (!note.equals("")) {// 输入内容为空时，无效
					if (!existBookmark) {
						Reader.addSelectionBookmark2(selectedText, note, start, end);
					} else {// 修改书签
						bookmark.setNote(note);
						myCollection.saveBookmark(bookmark);
					}
				}
				LabelActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_pop_note_update);
		existBookmark = getIntent().getBooleanExtra("existBookmark", false);
		brightness = getIntent().getIntExtra("fbreader.screen.brightness", 0);
		// The bookmark extra is deserialized even when existBookmark is false; initData uses it
		// only when the flag is set and the result is non-null.
		bookmark = SerializerUtil.deserializeBookmark(getIntent().getStringExtra("fbreader.bookmark"));
		init();
	}

	@Override
	protected void onDestroy() {
		myCollection.unbind();
		super.onDestroy();
	}
}
