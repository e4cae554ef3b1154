/*
 * Shows the signed-in user's name and a list of recently read items, and lets the user open an
 * item, open the info page, go back or log out. onCreate runs findView, setLisener and initData in
 * that order: views and the adapter are created first, then the adapter and listeners are
 * attached, and the list data is loaded last. The private adapter reads the mBookInfos field on
 * every call, so rows change by replacing or editing that list and then calling
 * notifyDataSetChanged, either from initData or from the handler.
 */
package cn.garvitix.supercet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.db.BookInfoBeanDB;
import cn.garvitix.supercet.db.PersonDB;
import cn.garvitix.supercet.utils.DebugTool;
import cn.garvitix.supercet.utils.MyBookInfoUtil;
import cn.garvitix.supercet.view.CustomNoticeDialog;
import cn.garvitix.supercet.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	ListView mPersonGvHistoty;
	/**
	 * Starts as an empty list so the adapter, attached before initData runs, never sees null;
	 * initData may replace it with the loaded list.
	 */
	List<BookInfoBean> mBookInfos = new ArrayList<BookInfoBean>();
	TextView mPersonTvPersonName;
	Button mPersonTvLogout;
	Button mBack;
	FBReaderApplication mApplication;
	MyBookInfoUtil mInfo;
	ListAdapter mAdapter;
	LayoutInflater mInflater;
	CustomNoticeDialog mLogoutDialog;
	AlertDialog mAlertDialog;
	ImageView mPersonInfo;// 显示信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cet_person_activity);
		findView();
		setLisener();
		initData();
	}

	/**
	 * Prefers the in-memory InfoApp.USER and falls back to the stored person from PersonDB. If
	 * both are null, the name view is left as it is and the list stays empty. A null result from
	 * loadRecentBook is also turned into an empty list, so getCount cannot fail.
	 */
	private void initData() {
		Person p = InfoApp.USER;
		if (p == null) {
			p = PersonDB.getPerson(this);
		}
		if (p != null) {
			mPersonTvPersonName.setText(p.getUsername());
			mBookInfos = mInfo.loadRecentBook(p.getUsername());
			if (mBookInfos == null) {
				mBookInfos = new ArrayList();
			}
		}

	}

	private void setLisener() {
		mPersonGvHistoty.setOnItemLongClickListener(this);
		mPersonGvHistoty.setOnItemClickListener(this);
		mPersonGvHistoty.setAdapter(mAdapter);
		mPersonTvLogout.setOnClickListener(this);
		mPersonInfo.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// The logout dialog is built once here and reused each time the logout button is pressed.
		mLogoutDialog = new CustomNoticeDialog(this, R.style.theme_dialog);
		mLogoutDialog.setTipTitle(getResources()
				.getString(R.string.confirm_logout));
		mLogoutDialog.setCancelStr(getResources().getString(
				R.string.notice_cancel));
		mLogoutDialog.setSureStr(
				getResources().getString(R.string.notice_sure));
		mLogoutDialog
				.setOnDialogClickListener(new CustomNoticeDialog.OnDialogClickListener() {

					@Override
					public void onClick(View v, boolean isClick) {
						// isClick is true for the confirm choice; when it is false nothing happens
						// here.
						if (isClick) {
							// Clears stored and in-memory login state first. It then finishes
							// every activity registered in the application list, including this
							// one, before starting the login screen. finish() only schedules
							// destruction, so the onDestroy removals from that list run after this
							// loop ends.
							PersonDB.deleteAll(PersonActivity.this);
							InfoApp.USER = null;
							List<Activity> activities = mApplication
									.getActivities();
							for (Activity activity : activities) {
								activity.finish();
							}
							Intent intent = new Intent(PersonActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}

					}
				});
	}

	private void findView() {
		mApplication = (FBReaderApplication) getApplication();
		// Registers in the application-wide activity list that the logout confirmation walks to
		// finish all screens; onDestroy removes the entry again.
		mApplication.getActivities().add(this);
		mInfo = new MyBookInfoUtil(this);
		mInflater = LayoutInflater.from(this);
		mAdapter = new ListAdapter();
		mPersonGvHistoty = (ListView) findViewById(R.id.person_gv_histoty);
		mPersonTvPersonName = (TextView) findViewById(R.id.person_tv_personName);
		mPersonTvLogout = (Button) findViewById(R.id.person_tv_logout);
		mBack = (Button) findViewById(R.id.back);
		mPersonInfo = (ImageView) findViewById(R.id.person_iv_info);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.getActivities().remove(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter's getItem, that is, the element of mBookInfos at this
		// position.
		BookInfoBean infoBean = (BookInfoBean) parent
				.getItemAtPosition(position);
		if (infoBean != null) {
			DebugTool.syso(getClass(), "getType:" + infoBean.getType());
			// Items typed "html" open in HtmlActivity with the stored path as the "url" extra,
			// after BookInfoBeanDB.updateBookInfoBean is called with the item's id and username.
			// Any other type, including a null type, goes to ViewUtils.openBook together with this
			// handler and the row position.
			if ("html".equals(infoBean.getType())) {
				BookInfoBeanDB.updateBookInfoBean(this, infoBean.getId(),
						infoBean.getUsername());
				Intent intent = new Intent(this, HtmlActivity.class);
				String title = infoBean.getTitle();
				intent.putExtra("url", infoBean.getPath());
				intent.putExtra("title", title);
				startActivity(intent);
			} else {
				ViewUtils.openBook(this, infoBean.getPath(), handler, infoBean,
						position);
			}
		}
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper; the list
	 * edits and notifyDataSetChanged calls here run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadSuccess:
				mAdapter.notifyDataSetChanged();
				break;
			case removeSuccess:
				// obj holds the Integer position to drop; removing by int index shifts every later
				// row up by one.
				int index = (Integer) msg.obj;
				mBookInfos.remove(index);
				mAdapter.notifyDataSetChanged();
				break;
			// Progress refresh: obj carries the book id as a Long and arg1 the row position. The
			// percent is re-read for that id and the current InfoApp.USER. It is applied only when
			// not null, so otherwise the row keeps its old value.
			case 333:
				// 刷新阅读进度
				Long id = (Long) msg.obj;
				index = msg.arg1;
				BookInfoBean content = mBookInfos.get(index);
				String percent = mInfo.getBookPercentById(id, InfoApp.USER.getUsername());
				if (percent != null)
				content.setPercent(percent);
				mAdapter.notifyDataSetChanged();
				break;
			default:

				break;
			}
		};

	};

	/**
	 * Message codes understood by handler, alongside the literal 333 used for the progress
	 * refresh.
	 */
	private final int removeSuccess = 12;

	private final int loadSuccess = 11;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.person_tv_logout:
			mLogoutDialog.showDialog();
			break;
		case R.id.person_iv_info:
			PersonInfoActivity.startSelf(this);
			break;
		default:
			break;
		}

	}

	/**
	 * Caches the child views of one cet_list_item row; getView fills only the head image and the
	 * name, percent and time text views.
	 */
	static class ViewHolder {
		TextView person_tv_book_content, person_tv_book_name,
				person_tv_book_percent, person_tv_book_time;
		ImageView person_iv_book_head;
		View person_view_bg;
	}

	/**
	 * Returning true consumes the long press, so no item click is delivered after it and nothing
	 * else happens.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return true;
	}

	public static void startSlef(Activity activity) {
		Intent intent = new Intent(activity, PersonActivity.class);
		activity.startActivity(intent);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBookInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mBookInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, not the book's own id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			// Inflates and tags a new row only when no recycled view is offered; otherwise it
			// reuses the holder stored in the tag. Because rows are reused, every field set below
			// must be set again for each position.
			if (convertView == null) {
				view = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cet_list_item, parent,
						false);
				view.person_iv_book_head = (ImageView) convertView
						.findViewById(R.id.person_iv_book_head);
				view.person_tv_book_name = (TextView) convertView
						.findViewById(R.id.person_tv_book_name);
				view.person_tv_book_percent = (TextView) convertView
						.findViewById(R.id.person_tv_book_percent);
				view.person_tv_book_time = (TextView) convertView
						.findViewById(R.id.person_tv_book_time);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			BookInfoBean bookInfoBean = mBookInfos.get(position);
			String type = bookInfoBean.getType();
			String title = bookInfoBean.getTitle();
			String percent = bookInfoBean.getPercent();
			String cover = bookInfoBean.getCover();
			String desc = bookInfoBean.getDesc();

			// Rows without a cover fall back to the app logo; setting it explicitly also replaces
			// any image left on a recycled row.
			if (cover != null) {
				FBReaderApplication.imageLoader.displayImage(cover, view.person_iv_book_head);
			} else {
				view.person_iv_book_head.setImageResource(R.drawable.app_logo);
			}
			view.person_tv_book_name.setText(title + desc);
			// Non-html rows show the reading percent after the fixed label, with "NaN%" shown as
			// "0%". Html rows hide the percent but keep its space, because INVISIBLE rather than
			// GONE is used.
			if (!"html".equals(type)) {
				if ("NaN%".equals(percent)) {
					percent = "0%";
				}
				view.person_tv_book_percent.setVisibility(View.VISIBLE);
				view.person_tv_book_percent.setText("完成" + percent);
			} else {
				view.person_tv_book_percent.setVisibility(View.INVISIBLE);
			}
			view.person_tv_book_time.setText(bookInfoBean.getLast_time());

			return convertView;
		}

	}
}
