/*
 * Shows one page of a book's child contents and grows it in both directions as the user pulls.
 * Each load runs Content.getChildrenContent on a worker thread and posts the reply to mHandler,
 * which merges the rows into mContents on the main thread and hands the whole list to the adapter.
 * The shared flag mIsLoad lets only one request run at a time. Row percents come from the user's
 * reading history, both when a page arrives and when a REFRESH message names one book.
 */
package cn.garvitix.supercet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.HeadLine;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.utils.DownUtils;
import cn.garvitix.supercet.utils.MyBookInfoUtil;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chapter catalogue of a book: the children of the book's Content, paged through
 * Content.getChildrenContent ("UP" on refresh before the first row, "DOWN" on load-more after the
 * last row). A tap goes through the same privilege check and download/open routing as the
 * learning list; a child that is itself a catalogue opens another CatalogActivity.
 */
public class CatalogActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String SUBJECT_ID = "subjectId";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String HEADER = "header";
	/**
	 * Bundle key of a SUCCESS message that tells the handler whether the page is prepended ("UP")
	 * or appended.
	 */
	private static final String TYPE = "requestType";
	private static final int PAGE_SIZE = 15;
	/** Posted by the reader when it closes: obj is the book id (Long). */
	private static final int REFRESH = 333;

	private String mSubjectId;
	private Integer mId;
	private HeadLine mHeader;
	private XListView mListView;
	private View mLoading;
	private CatalogAdapter mAdapter;
	private ArrayList<Content> mContents = new ArrayList<Content>();
	private MyBookInfoUtil mBookInfoUtil;
	/**
	 * Set just before every loadData call and cleared by any handler message except REFRESH, so
	 * pulls made while a request runs are dropped.
	 */
	private boolean mIsLoad = false;

	/**
	 * onCreate reads these extras back; id and header travel as Serializable, so either may be
	 * null.
	 */
	public static void startSlef(Activity activity, String subjectId, String name, Integer id,
			HeadLine header) {
		Intent intent = new Intent(activity, CatalogActivity.class);
		intent.putExtra(SUBJECT_ID, subjectId);
		intent.putExtra(NAME, name);
		intent.putExtra(ID, id);
		intent.putExtra(HEADER, header);
		activity.startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Any network reply ends the current load, so the flag and both pull indicators are
			// reset here. Pulls are switched on again here because onCreate turns them off until
			// the first reply.
			if (msg.what != REFRESH) {
				mIsLoad = false;
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setPullRefreshEnable(true);
				mListView.setPullLoadEnable(true);
				mLoading.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case SUCCESS:
				List<Content> data = (List<Content>) msg.obj;
				if (data != null) {
					setPercent(data);
					// Refresh pages hold rows before the current first row, so they are put at
					// index 0 in their own order; load-more pages go at the end.
					if ("UP".equals(msg.getData().getString(TYPE))) {
						mContents.addAll(0, data);
					} else {
						mContents.addAll(data);
					}
				}
				// Runs even when data is null, so the adapter is redrawn after an empty reply.
				mAdapter.setData(mContents);
				break;
			case FAIL:
				CustomToast.showToast(CatalogActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case NONET:
				CustomToast.showToast(CatalogActivity.this, R.string.hint_net_error, Toast.LENGTH_SHORT);
				break;
			case REFRESH:
				Person user = InfoApp.USER;
				if (user != null) {
					Long bookId = (Long) msg.obj;
					// Looked up once for the book; only rows whose id equals bookId take it, and a
					// null percent leaves every row unchanged.
					String percent = mBookInfoUtil.getBookPercentById(bookId, user.getUsername());
					for (Content content : mContents) {
						if (percent != null && content.getId() == bookId.longValue()) {
							content.setPercent(percent);
						}
					}
					mAdapter.setData(mContents);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_book_catalog_main);
		Intent intent = getIntent();
		mSubjectId = intent.getStringExtra(SUBJECT_ID);
		mId = (Integer) intent.getSerializableExtra(ID);
		mHeader = (HeadLine) intent.getSerializableExtra(HEADER);
		mBookInfoUtil = new MyBookInfoUtil(this);

		((TextView) findViewById(R.id.common_title_name)).setText(intent.getStringExtra(NAME));
		findViewById(R.id.back).setOnClickListener(this);
		mLoading = findViewById(R.id.catalog_ll_loading);
		mListView = (XListView) findViewById(R.id.xListView);
		// The header is added as a non-selectable view, which shifts every list position by one;
		// onItemClick subtracts it again.
		if (mHeader != null) {
			View head = getLayoutInflater().inflate(R.layout.sun_big_category_layout_learn_head_item, null);
			FBReaderApplication.imageLoader.displayImage(mHeader.getCover(),
					(ImageView) head.findViewById(R.id.iv_head));
			((TextView) head.findViewById(R.id.tv_head)).setText(mHeader.getRemark());
			head.setVisibility(View.VISIBLE);
			mListView.addHeaderView(head, null, false);
		}
		mAdapter = new CatalogAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mIsLoad = true;
		loadData("UP", null);
	}

	/**
	 * Marks each row with the logged-in user's reading percent; nothing without a user.
	 */
	private void setPercent(List<Content> data) {
		Person user = InfoApp.USER;
		if (user == null) {
			return;
		}
		// Maps each history record's id to its percent. A row with no record gets null, which
		// clears any percent it had.
		Map<Long, String> percents = new HashMap<Long, String>();
		for (BookInfoBean bean : mBookInfoUtil.loadRecentBook(user.getUsername())) {
			percents.put(bean.getId(), bean.getPercent());
		}
		for (Content content : data) {
			content.setPercent(percents.get(Long.valueOf(content.getId())));
		}
	}

	private void loadData(final String operation, final Integer cursorId) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs off the main thread; the result only reaches the views through
					// mHandler, which runs on the main thread.
					Result<Content> result = Content.getChildrenContent(operation, String.valueOf(cursorId),
							mSubjectId, String.valueOf(mId), "" + PAGE_SIZE);
					Message msg = new Message();
					if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
						msg.what = SUCCESS;
						msg.obj = result.getInfos();
						msg.getData().putString(TYPE, operation);
					} else {
						msg.what = FAIL;
						msg.obj = result.getDesc();
					}
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(NONET);
				}
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		// A pull made during a load only closes its own indicator; mIsLoad stays set for the
		// running request.
		if (mIsLoad) {
			mListView.stopRefresh();
			return;
		}
		mIsLoad = true;
		// The cursor is the id of the first row. With no rows, no cursor is passed.
		loadData("UP", mContents.isEmpty() ? null : mContents.get(0).getId());
	}

	@Override
	public void onLoadMore() {
		if (mIsLoad) {
			mListView.stopLoadMore();
			return;
		}
		mIsLoad = true;
		loadData("DOWN", mContents.isEmpty() ? null : mContents.get(mContents.size() - 1).getId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header views, so a tap on the header or on a row past the data gives an
		// index out of range and is ignored.
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0 || index >= mContents.size()) {
			return;
		}
		Content content = mContents.get(index);
		if (!content.getHasPrivilege()) {
			CustomToast.showToast(this, getResources().getString(R.string.no_permissions), Toast.LENGTH_SHORT);
		} else if (Content.MyFileType.BOOK.id.equals(content.getType()) && !content.getIsBook()) {
			startSlef(this, mSubjectId, content.getName(), content.getId(), mHeader);
		} else {
			// The row's ViewHolder lets DownUtils work with the tapped row, and mHandler is passed
			// so that a later REFRESH message comes back to this screen.
			DownUtils.ViewType(this, content, mHandler, (CatalogAdapter.ViewHolder) view.getTag(),
					null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
