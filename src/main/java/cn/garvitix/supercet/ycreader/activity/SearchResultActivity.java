/*
 * Lists the hits of a text search in the open book ten at a time and sends the reader to the
 * tapped hit. onCreate reads the search text from the intent, and init then builds the views,
 * wires the listeners and runs doSearch. doSearch asks the shared FBView to search and copies the
 * first pages of the model's marks into myMarks, the list the adapter draws. Pulling the list at
 * either end starts a GetDataTask, which cuts the next page out of myAllMarks in the background
 * and appends it on the UI thread. Tapping a row moves the text view to that mark and finishes
 * with result code 400.
 */
package cn.garvitix.supercet.ycreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.ycreader.view.MyRadiusEditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;

/**
 * 显示所有的搜索结果的页面
 */
public class SearchResultActivity extends Activity {
	private MyAdapter adapter;
	private List<ZLTextMark> myAllMarks = new ArrayList<ZLTextMark>();// 所有的搜索结果
	private List<ZLTextMark> myMarks = new ArrayList<ZLTextMark>();// 显示在列表上的搜索结果
	private String searchText;// 要搜索的文本内容
	private ListView lv;
	private TextSwitcher tvSwitcher;
	private MyRadiusEditText editText;
	private View btnBack, btnSearch;
	private PullToRefreshListView pullToRefreshListView;

	private FBReaderApp Reader;
	private ZLTextPlainModel myModel;
	private FBView textView;
	private final int ONCECOUNT = 10;// 每次加载的搜索结果数

	/**
	 * Counts pages. doSearch shows the first loadCount * ONCECOUNT marks, and each pull passes the
	 * current value as the page index to load before incrementing it. Starting from 1, the first
	 * pull loads marks 10 to 19.
	 */
	private int loadCount = 1;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_head_back:
				finish();
				break;

			case R.id.ib_head_search:
				String keyword = editText.getText().toString().trim();
				// Blank or whitespace-only input leaves the current results untouched.
				if (!keyword.equals("")) {
					KeyBoardCancle();
					searchText = keyword;
					doSearch();
					// doSearch rebuilt myMarks in place, so the adapter only has to be told to
					// redraw.
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		}
	};

	private void initView() {
		btnBack = findViewById(R.id.ib_head_back);
		btnSearch = findViewById(R.id.ib_head_search);
		tvSwitcher = (TextSwitcher) findViewById(R.id.tv_count);
		editText = (MyRadiusEditText) findViewById(R.id.et_search);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// Rows go into the inner ListView, and the wrapper supplies the pull gestures, enabled at
		// both ends by Mode.BOTH.
		lv = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new MyAdapter();
		lv.setAdapter(adapter);

		// The switcher gets its factory here, before doSearch calls setText on it, which is why
		// initView runs before initData.
		tvSwitcher.setFactory(factory);
		editText.setText(searchText);
		// Called after setText so that the cursor lands after the restored search text.
		locateCursor(editText);
	}

	// 将EditText中的光标定位到末尾
	private void locateCursor(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

	}

	public void KeyBoardCancle() {
		// peekDecorView returns null while the window's decor view does not yet exist; then there
		// is no window token and nothing to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void initListener() {
		btnBack.setOnClickListener(myOnClickListener);
		btnSearch.setOnClickListener(myOnClickListener);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current count is passed and then incremented, so successive pulls request
				// pages 1, 2, 3 and so on.
				new GetDataTask().execute(loadCount++);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute(loadCount++);
			}
		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener's position is taken as one past the index in myMarks, so position 1
				// opens myMarks.get(0).
				gotoMark(myMarks.get(position - 1));
			}
		});
	}

	private void gotoMark(ZLTextMark mark) {
		// The text view is moved before finishing, so the caller receives result 400 with
		// showPanel true once the reader is already at the hit.
		textView.gotoMark2(mark);
		/**
		 * showPanel 为true时代表需要显示Panel， 为false时代表不需要显示Panel
		 */
		Intent intent = new Intent();
		intent.putExtra("showPanel", true);
		setResult(400, intent);
		finish();
	}

	private void initData() {
		textView = Reader.getTextView();
		myModel = (ZLTextPlainModel) textView.getModel();
		// Without a searchText extra the list starts empty until the search button is used.
		if (searchText != null) {
			doSearch();
		}
	}

	private void doSearch() {
		// A new list, so a page load still running keeps the list of its own search.
		myAllMarks = new ArrayList<ZLTextMark>();
		myMarks.clear();
		// The returned count is what the header shows; the marks themselves are then read from the
		// model.
		int count = textView.search(searchText, true, false, false, false);
		tvSwitcher.setText("搜索结果:" + count);
		// With no hits, myAllMarks stays the empty list made above, so nothing is listed.
		if (count != 0) {
			myAllMarks = myModel.getMarks();
		}
		int size = 0;
		if (myAllMarks != null) {
			// Shows all pages loaded so far. With loadCount 3 and 25 hits, 30 exceeds 25, so all
			// 25 are copied; with 40 hits only the first 30 are.
			if (loadCount * ONCECOUNT <= myAllMarks.size()) {
				size = loadCount * ONCECOUNT;
			} else {
				size = myAllMarks.size();
			}
		}
		for (int i = 0; i < size; i++) {
			myMarks.add(myAllMarks.get(i));
		}
	}

	private void init() {
		initView();
		initListener();
		initData();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myMarks.size();
		}

		@Override
		public Object getItem(int position) {
			return myMarks != null ? myMarks.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sun_search_reslut_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.myTextView = (TextView) convertView.findViewById(R.id.tv_search_result_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ZLTextMark mark = myMarks.get(position);
			// The text around the hit is shown with each occurrence of the search text colored.
			setHightText(viewHolder.myTextView, mark.getAroundContent());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView myTextView;
	}

	private void setHightText(TextView textView, String str) {
		SpannableStringBuilder ss = new SpannableStringBuilder(str);
		// The search text is quoted so characters such as "." or "(" match literally; the case is
		// ignored, as in the search.
		Pattern pattern = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(ss);
		// Each non-overlapping occurrence gets its own span; with no match the text is shown
		// plain.
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			/**
			 * span : what to put start : 开始的位置 end： 结束的位置 flags ：有四个值，分别代表
			 * SPAN_INCLUSIVE_EXCLUSIVE ：扩展开始但不扩展结束
			 * SPAN_EXCLUSIVE_INCLUSIVE： 扩展结束但不扩展开始
			 * SPAN_EXCLUSIVE_EXCLUSIVE： 不扩展开始和结束
			 * SPAN_INCLUSIVE_INCLUSIVE ：扩展开始和结束
			 */
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toc_navigation_background)), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		}
		textView.setText(ss);
	}

	/**
	 * The TextSwitcher calls this to build the views it swaps between, so the result count is
	 * drawn in the same color as the highlights.
	 */
	private ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory() {

		@Override
		public View makeView() {
			TextView tv = new TextView(SearchResultActivity.this);
			tv.setTextColor(getResources().getColor(R.color.toc_navigation_background));

			return tv;
		}
	};

	/**
	 * 异步加载结果 执行参数 ： Integer 表示第几次加载
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, List<ZLTextMark>> {
		/**
		 * Taken on the UI thread when the task is created. The background slice and the check in
		 * onPostExecute therefore use the list of the search that was current at that moment.
		 */
		private final List<ZLTextMark> allMarks = myAllMarks;

		@Override
		protected List<ZLTextMark> doInBackground(Integer... params) {
			List<ZLTextMark> list = new ArrayList<ZLTextMark>();
			// Page n covers indices n*10 up to n*10+10, clipped to the list size; page 2 of 25
			// hits is 20 to 24. A page that starts past the end yields null.
			int sr = params[0] * ONCECOUNT;
			int er = sr + ONCECOUNT;
			if (sr >= allMarks.size()) {
				list = null;
			} else {
				if (er > allMarks.size()) {
					er = allMarks.size();
				}
				for (int i = sr; i < er; i++) {
					list.add(allMarks.get(i));
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ZLTextMark> result) {
			// A page of an earlier search is dropped.
			if (result != null && allMarks == myAllMarks) {
				for (ZLTextMark zlTextMark : result) {
					myMarks.add(zlTextMark);
				}
				adapter.notifyDataSetChanged();
			}
			// The refresh indicator is stopped in every case, including a null or outdated page,
			// so the list does not stay in its loading state.
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the page opens, even though the search box is filled from
		// the intent.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		searchText = this.getIntent().getStringExtra("searchText");
		// initData reads the text view from this application instance, so it is fetched before
		// init runs.
		Reader = (FBReaderApp) ZLApplication.Instance();
		setContentView(R.layout.sun_search_reslut_activity);
		init();
	}

}
