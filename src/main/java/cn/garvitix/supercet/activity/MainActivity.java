/*
 * Shows a home screen with two catalogs, FOUR and SIX, switched by a radio group; up to five
 * Content items from the selected list fill five fixed slot layouts. initData asks MainDAO for
 * both lists at once. success stores each list and caches it under the class name plus the type's
 * subject id, while nonet restores the list from that cache. Only the FOUR list is drawn into the
 * slots on arrival. Switching tabs redraws the slots through MyAnimationUtils from whichever list
 * is stored. Tapping a slot passes the matching Content and the slot's views to
 * DownUtils.ViewType. A repeating broadcast alarm to TimerReceiver starts in onCreate and is
 * cancelled in onDestroy or on the exiting back press.
 */
package cn.garvitix.supercet.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.MainDAO;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.adapter.MyImageLisener;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Type;
import cn.garvitix.supercet.receiver.TimerReceiver;
import cn.garvitix.supercet.utils.CacheUtils;
import cn.garvitix.supercet.utils.DownUtils;
import cn.garvitix.supercet.utils.MyAnimationUtils;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.utils.download.DownLoadTools;
import cn.garvitix.supercet.utils.file.FileManager;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.RoundProgressBar;
import cn.garvitix.supercet.view.ViewUtils;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/** 主界面状态 */
	public static Type mType = Type.FOUR;
	Button mCetTv;
	/**
	 * Null until success or nonet fills it for FOUR.
	 */
	List<Content> mFourContents;
	MyImageLisener mImageLisener;
	/**
	 * Null until success or nonet fills it for SIX.
	 */
	List<Content> mSixContents;
	ImageView mPersonLogo;
	LinearLayout mMainLLOne;
	LinearLayout mMainLLTwo;
	LinearLayout mMainLLThree;
	LinearLayout mMainLLFour;
	LinearLayout mMainLLFive;

	/**
	 * Entries are keyed by getSimpleName() plus the type's subject id, so the FOUR and SIX lists
	 * have separate keys.
	 */
	CacheUtils<Content> mCacheUtils = null;
	LayoutInflater mLayoutInflater;
	FBReaderApplication mApplication;
	RadioGroup mRadioGroup;

	RadioButton mRbFour = null;
	RadioButton mRbSix = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cet_main_activity);
		// Runs before setLisener and initData, because it assigns the views and creates
		// mCacheUtils, which the later callbacks use.
		findView(mType);
		setLisener();
		initData();
		setTimerProperty(false);
		ViewUtils.showUpdateVersion(this,getIntent(),false);
	}

	/**
	 * @Title: initData
	 * @Description: 初始化加载目录
	 */
	private void initData() {
		// Both requests start together and the reply order is not fixed; each reply names its own
		// type in EXTRA_TEXT.
		MainDAO.getContentsByType(Type.FOUR, handler);
		MainDAO.getContentsByType(Type.SIX, handler);
	}

	@Override
	public void first(Message msg, Integer resultCode) {
		super.first(msg, resultCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void success(Message msg, Integer resultCode) {
		super.success(msg, resultCode);

		Bundle bundle = msg.getData();
		String typeValue = bundle.getString(Intent.EXTRA_TEXT);
		// The reply's type, not the selected tab (the static mType), picks the branch.
		Type type = Type.valueOfType(typeValue);
		List<Content> contents = (List<Content>) bundle.getSerializable(Intent.EXTRA_SUBJECT);
		switch (type) {
		case FOUR:
			mFourContents = contents;
			// Passing true also loads the cover images. The SIX list is drawn only when the user
			// switches to that tab.
			setData(mFourContents, true);
			mCacheUtils.addCache(getClass().getSimpleName() + type.getSujectId(), mFourContents);
			break;
		case SIX:
			mSixContents = contents;
			mCacheUtils.addCache(getClass().getSimpleName() + type.getSujectId(), mSixContents);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void nonet(Message msg, Integer resultCode) {
		super.nonet(msg, resultCode);
		
		Bundle bundle = msg.getData();
		String typeValue = bundle.getString(Intent.EXTRA_TEXT);
		Type type = Type.valueOfType(typeValue);

		// If nothing was cached the list may be null; setData and setSwitch both treat null like
		// an empty list.
		List<Content> contents = (List<Content>) mCacheUtils.getCacheCollection(getClass().getSimpleName() + type.getSujectId());
		switch (type) {
		case FOUR:
			mFourContents = contents;
			setData(mFourContents, true);
			break;
		case SIX:
			mSixContents = contents;
			break;
		}
	}

	/**
	 * 文件是否存在
	 */
	private boolean fileIsExist(Content itemContent) {
		// Reports whether the file for this content is already stored locally.
		return DownLoadFile.Instance(itemContent).exist();
	}

	/**
	 * Fills only the first five items, each into its fixed slot; isLoadUrl decides whether cover
	 * images are also loaded.
	 */
	private void setData(List<Content> list, boolean isLoadUrl) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Content item = list.get(i);

				// With a list of 7 items, items 0 to 4 get covers and text, and items 5 and 6 are
				// skipped.
				if (isLoadUrl && i < 5) {
					setLoadImage(item.getCover(), i, fileIsExist(item));
				}

				TextView tvTitle;
				TextView tvBottomTitle;
				// 只显示5个item的数据
				if (i < 5) {
					LinearLayout layout;
					if (i == 0) {
						layout = mMainLLOne;
					} else if (i == 1) {
						layout = mMainLLTwo;
					} else if (i == 2) {
						layout = mMainLLThree;
					} else if (i == 3) {
						layout = mMainLLFour;
					} else if (i == 4) {
						layout = mMainLLFive;
					} else {
						layout = mMainLLOne;
					}
					tvTitle = (TextView) layout.findViewById(R.id.main_tv_title);
					tvBottomTitle = (TextView) layout.findViewById(R.id.main_tv_bottom_title);
					// 设置书籍名称和备注
					tvTitle.setText(item.getName());
					tvBottomTitle.setText(item.getRemark());
				}
			}
		}
	}

	/**
	 * @Title: setLoadImage
	 * @Description: 设置加载图片，文件未下载时带加载监听
	 */
	private void setLoadImage(String url, int position, boolean isLoading) {
		ImageView imgView = null;
		// Positions outside 0 to 4 leave imgView null; setData only calls this with i below 5.
		if (position == 0) {
			imgView = (ImageView) mMainLLOne.findViewById(R.id.main_iv);
		} else if (position == 1) {
			imgView = (ImageView) mMainLLTwo.findViewById(R.id.main_iv);
		} else if (position == 2) {
			imgView = (ImageView) mMainLLThree.findViewById(R.id.main_iv);
		} else if (position == 3) {
			imgView = (ImageView) mMainLLFour.findViewById(R.id.main_iv);
		} else if (position == 4) {
			imgView = (ImageView) mMainLLFive.findViewById(R.id.main_iv);
		}

		if (!isLoading) {
			FBReaderApplication.imageLoader.displayImage(url, imgView, mImageLisener);
		} else {
			FBReaderApplication.imageLoader.displayImage(url, imgView);
		}
	}

	@Override
	public void fail(Message msg, Integer resultCode) {
		super.fail(msg, resultCode);
	}

	private void setLisener() {
		mPersonLogo.setOnClickListener(this);
		mMainLLOne.setOnClickListener(this);
		mMainLLTwo.setOnClickListener(this);
		mMainLLThree.setOnClickListener(this);
		mMainLLFour.setOnClickListener(this);
		mMainLLFive.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clears the download thread handlers and hides every slot's progress ring and
				// stop icon before the other tab's items are drawn.
				DownLoadTools.getThreadhandlers().clear();
				setDownFileGone(mMainLLOne);
				setDownFileGone(mMainLLTwo);
				setDownFileGone(mMainLLThree);
				setDownFileGone(mMainLLFour);
				setDownFileGone(mMainLLFive);
				if (checkedId == mRbFour.getId()) {
					setTitle(Type.FOUR);
					mType = Type.FOUR;
				} else {
					setTitle(Type.SIX);
					mType = Type.SIX;
				}
			}
		});
	}

	private void setDownFileGone(LinearLayout linearLayout) {
		RoundProgressBar progressBar;
		ImageView stopImg;
		progressBar = (RoundProgressBar) linearLayout.findViewById(R.id.person_progressbar_book);
		stopImg = (ImageView) linearLayout.findViewById(R.id.stop_img);
		progressBar.setVisibility(View.GONE);
		stopImg.setVisibility(View.GONE);
	}

	private void findView(Type mType) {
		// 启动时总是选中四级
		Type type = Type.FOUR;
		MainActivity.mType = type;
		mApplication = (FBReaderApplication) getApplication();
		mApplication.getActivities().add(this);
		mPersonLogo = (ImageView) findViewById(R.id.person_iv);
		mLayoutInflater = LayoutInflater.from(this);
		mMainLLOne = (LinearLayout) findViewById(R.id.main_ll_one);
		mMainLLTwo = (LinearLayout) findViewById(R.id.main_ll_two);
		mMainLLThree = (LinearLayout) findViewById(R.id.main_ll_three);
		mMainLLFour = (LinearLayout) findViewById(R.id.main_ll_four);
		mMainLLFive = (LinearLayout) findViewById(R.id.main_ll_five);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRbFour = (RadioButton) findViewById(R.id.cet_four);
		mRbSix = (RadioButton) findViewById(R.id.cet_six);

		// setChecked runs before setLisener registers the change listener, so it does not trigger
		// a redraw through setTitle.
		if (type.equals(Type.FOUR)) {
			mRbFour.setChecked(true);
		} else {
			mRbSix.setChecked(true);
		}

		mCacheUtils = new CacheUtils<Content>();
		mImageLisener = new MyImageLisener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_iv:
			PersonActivity.startSlef(this);
			break;
		case R.id.main_ll_one:
			getContentIndex(0, v);

			break;
		case R.id.main_ll_two:
			getContentIndex(1, v);
			break;
		case R.id.main_ll_three:
			getContentIndex(2, v);
			break;
		case R.id.main_ll_four:
			getContentIndex(3, v);
			break;
		case R.id.main_ll_five:
			getContentIndex(4, v);
			break;
		}
	}

	private void getContentIndex(int position, View v) {
		Content content = null;
		// Collects the tapped slot's views into a ViewHolder so DownUtils can show progress and
		// images inside that slot.
		CatalogAdapter.ViewHolder holder = new CatalogAdapter.ViewHolder();
		holder.roundProgressBar = (RoundProgressBar) v.findViewById(R.id.person_progressbar_book);
		holder.progressBg = v.findViewById(R.id.person_view_book_progress);
		holder.stopImage = (ImageView) v.findViewById(R.id.stop_img);
		holder.imageView = (ImageView) v.findViewById(R.id.main_iv);
		holder.imageLisener = mImageLisener;
		holder.type = mType;
		switch (mType) {
		case FOUR:
			if (mFourContents == null || mFourContents.size() == 0) {
				CustomToast.showToast(this, getResources().getString(R.string.hint_not_data), Toast.LENGTH_SHORT);
				return;
			}
			// A slot beyond the list's length yields null; for example, with 3 items, tapping the
			// fifth slot (position 4) shows the no-data toast.
			content = position < mFourContents.size() ? mFourContents.get(position) : null;
			break;
		case SIX:
			if (mSixContents == null || mSixContents.size() == 0) {
				CustomToast.showToast(this, getResources().getString(R.string.hint_not_data), Toast.LENGTH_SHORT);
				return;
			}
			content = position < mSixContents.size() ? mSixContents.get(position) : null;
			break;
		}
		if (content == null) {
			CustomToast.showToast(this, getResources().getString(R.string.hint_not_data), Toast.LENGTH_SHORT);
		} else {
			DownUtils.ViewType(this, content, handler, holder, mImageLisener);
		}
	}

	private void setTitle(Type type) {
		switch (type) {
		case FOUR:
			setSwitch(mFourContents, type);
			break;
		case SIX:
			setSwitch(mSixContents, type);
			break;
		// Any other type falls back to the FOUR list.
		default:
			setSwitch(mFourContents, type);
			break;
		}
	}

	/**
	 * The loop walks the whole list, but only indexes 0 to 4 map to slots, so later items have no
	 * effect.
	 */
	private void setSwitch(List<Content> contents, Type type) {
		if (contents == null || contents.size() == 0) {
			CustomToast.showToast(this, getResources().getString(R.string.hint_not_data), Toast.LENGTH_SHORT);
		} else {
			for (int i = 0; i < contents.size(); i++) {
				Content content = contents.get(i);
				if (i == 0) {
					MyAnimationUtils.setAnimation(mMainLLOne, null, content, this, mImageLisener, type);
				} else if (i == 1) {
					MyAnimationUtils.setAnimation(mMainLLTwo, null, content, this, mImageLisener, type);
				} else if (i == 2) {
					MyAnimationUtils.setAnimation(mMainLLThree, null, content, this, mImageLisener, type);
				} else if (i == 3) {
					MyAnimationUtils.setAnimation(mMainLLFour, null, content, this, mImageLisener, type);
				} else if (i == 4) {
					MyAnimationUtils.setAnimation(mMainLLFive, null, content, this, mImageLisener, type);
				}
			}
		}

	}

	private void setTimerProperty(boolean isClose) {
		Intent intent = new Intent(this, TimerReceiver.class);
		intent.setAction("repeat");
		// Uses request code 0 and the same action on each call, so the intent built for cancel
		// matches the alarm set earlier.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		if (isClose) {
			am.cancel(sender);
		} else {
			// Fires immediately and then every 1000 ms of elapsed time, waking the device if it is
			// asleep.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 1000, sender);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		mApplication.getActivities().remove(this);
		// Stops the alarm started in onCreate.
		setTimerProperty(true);
	};

	public void onPause() {
		super.onPause();
		// Called on every pause, so file and download state are saved even if the process is later
		// killed.
		FileManager.saveFileToLocal();
		DownLoadTools.saveData();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			// The first back press shows a hint and records the time. A second press within 2000
			// ms cancels the repeating alarm (onDestroy does not run) and ends the process.
			if (System.currentTimeMillis() - exitTime > INTERVAL_TIME) {
				CustomToast.showToast(this, R.string.press_again, Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				setTimerProperty(true);
				System.exit(-1);
				overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			}
			break;

		default:
			break;
		}
		return false;
	}
}
