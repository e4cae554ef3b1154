/*
 * Collects a phone number, grade and region for the Person passed in the Intent, checks the phone
 * with an SMS code and then registers the user. Loading the Area and Year lists, requesting the
 * code and registering each run on a plain Thread and report back to handler through message
 * codes. handler updates the UI, drives a resend countdown fed by Timer ticks and, on success,
 * finishes every activity in the application's list before opening LoginActivity. While the screen
 * is started, an SMS receiver copies the code out of matching messages into the input field.
 */
package cn.garvitix.supercet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.Area;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.bean.Year;
import cn.garvitix.supercet.utils.StringUtils;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.wanxue.encryption.SessionKey;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 跳到完善信息页面
 */
public class PerfectActivity extends BaseActivity implements View.OnClickListener {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";// 指定action
	private static final String CATE = Intent.CATEGORY_DEFAULT;
	/**
	 * Used as the receiver's filter priority in onStart.
	 */
	private static final int PRIORITY = 10000;
	/**
	 * 添加年级和地区时spinner
	 */
	EditText mPerfectSpYear, mPerfectSpArea;
	
	/** 手机号码 */
	EditText mPerfectEtPhone;
	
	/** 输入验证码 */
	EditText mPerfectEtCode;
	
	/** 发送验证码 */
	Button mPerfectBntSenderCode;
	
	/** 完成 */
	Button mPerfectBntOks;
	
	Button mPerfectBntYear;
	
	Button mPerfectBntArea;
	
	Button mBack;
	
	TextView mCommonTitleName;
	
	ProgressDialog mDialog;
	
	AlertDialog.Builder mAlertDialog;
	
	LayoutInflater mInflater;
	
	/** 地区列表 */
	List<Area> mAreas = null;
	/** 年级列表 */
	List<Year> mYears = null;
	
	/** 地区id */
	String mCheckedArea = null;
	/** 年级id */
	String mCheckedYear = null;
	/** 用户注册的对象 */
	Person mPerson;
	/** 保存的ApplicationContent 数据 */
	FBReaderApplication mApplication;
	/** 输入法管理 */
	InputMethodManager mInputMethodManager;
	/** 获取到验证码 */
	public static final int SHOW = 123;
	
	String mCode = null;
	
	/** 获取验证码成功 */
	public static final int CODE_SUCCESS = 33;
	/** 年级和地区已加载 */
	public static final int LOAD_SUCCESS = 34;
	/** 再次获取验证码的倒计时 */
	private int mTime = 120;
	/** 当再次获取验证码的时候按钮禁用的时间，一直点击问题 */
	private int mButtonDisbleMTime = 5;
	/**
	 * Message posted by each one-second Timer tick; handleMessage skips the dialog dismiss for it.
	 */
	public static final int TIMECODE = 88;
	/** 判断当前验证码是否已经读到 */
	boolean mIsReceiverCode = false;
	/** 设置用户获取验证码的Timer */
	Timer mTimer = new Timer();
	/**
	 * Holds the current countdown task so that a new code request can cancel the running one
	 * before scheduling another.
	 */
	TimerTask mTimerTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cet_perfect_main);
		mApplication = (FBReaderApplication) getApplication();
		mApplication.getActivities().add(this);
		mPerson = (Person) getIntent().getSerializableExtra("person");
		// Order matters: findView creates the views and mDialog that setListener and loadData use
		// right after.
		findView();
		setListener();
		// Adding this activity to the application's list in onCreate means the SUCCESS handler
		// later finishes it along with the earlier registration screens.
		loadData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer so no TIMECODE ticks arrive after this activity is gone.
		mTimer.cancel();
		mApplication.getActivities().remove(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.setPriority(PRIORITY);
		filter_dynamic.addCategory(CATE);
		filter_dynamic.addAction(SMS_RECEIVED_ACTION);
		// Registered in onStart and unregistered in onStop, so codes are only read from SMS while
		// the screen is visible.
		this.registerReceiver(msgReceiver, filter_dynamic);
	}
	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(msgReceiver);
	}
	/**
	 * 加载年级和地区的数据
	 */
	public void loadData() {
		mDialog.show();
		new Thread() {
			public void run() {
				try {
					// Both lists are fetched before either is stored. If either call throws, the
					// plain FAIL message has no obj, so handler falls back to the generic
					// load_data_error text.
					mAreas = Area.getArea();
					mYears = Year.getYears();
					mApplication.setAreas(mAreas);
					mApplication.setYears(mYears);
					handler.sendEmptyMessage(LOAD_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 设置监听
	 */
	private void setListener() {
		mPerfectBntYear.setOnClickListener(this);
		mPerfectBntArea.setOnClickListener(this);
		mPerfectBntOks.setOnClickListener(this);
		mPerfectBntSenderCode.setOnClickListener(this);
		// The send button starts unclickable and only becomes clickable once the phone field holds
		// exactly 11 characters.
		mPerfectBntSenderCode.setClickable(false);
		mPerfectSpYear.setOnClickListener(this);
		mPerfectSpArea.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mPerfectEtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Checks length only. The full number pattern is checked later, in clickOks.
				String data = mPerfectEtPhone.getText().toString();
				if (data.length() == 11) {
					mPerfectBntSenderCode.setClickable(true);
					mPerfectBntSenderCode
							.setBackgroundResource(R.drawable.cet_perfect_send_bnt_seletor);
				} else {
					mPerfectBntSenderCode.setClickable(false);
					mPerfectBntSenderCode
							.setBackgroundResource(R.drawable.cet_perfect_send_bnt_disble_selector);
				}
			}
		});
	}
	/**
	 * 初始化组件
	 */
	private void findView() {
		// Creates the dialogs and inflater that the click handlers reuse, so it must run before
		// any listener can fire.
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mAlertDialog = new AlertDialog.Builder(this);
		mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		mPerfectSpYear = (EditText) findViewById(R.id.perfect_sp_year);
		mPerfectSpArea = (EditText) findViewById(R.id.perfect_sp_area);
		mPerfectEtPhone = (EditText) findViewById(R.id.perfect_et_phone);
		mPerfectEtCode = (EditText) findViewById(R.id.perfect_et_code);
		mPerfectBntSenderCode = (Button) findViewById(R.id.perfect_bnt_senderCode);
		mPerfectBntOks = (Button) findViewById(R.id.perfect_bnt_oks);
		mPerfectBntYear = (Button) findViewById(R.id.perfect_bn_year);
		mPerfectBntArea = (Button) findViewById(R.id.perfect_bn_area);
		mBack = (Button) findViewById(R.id.back);
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(false);
		mDialog.setMessage(getResources().getString(R.string.load_now));
		TextView textView = (TextView) findViewById(R.id.common_title_name);
		textView.setText(getResources().getString(R.string.perfect_empt));
		TextView tv_two_name = (TextView) findViewById(R.id.regist_tv_name_two);
		ImageView iv_two = (ImageView) findViewById(R.id.regist_iv_two);
		tv_two_name.setTextColor(getResources().getColor(R.color.light_green));
		iv_two.setImageDrawable(getResources().getDrawable(
				R.drawable.register_two_checked));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			break;
		case R.id.perfect_bnt_senderCode: //发送短信
			clickSenderCode();
			break;
		// The year and area EditTexts and their buttons open the same pickers.
		case R.id.perfect_sp_year:
			clickYear();
			break;
		case R.id.perfect_bn_year:
			clickYear();
			break;
		case R.id.perfect_sp_area:
			clickArea();
			break;
		case R.id.perfect_bn_area:
			clickArea();
			break;
		case R.id.perfect_bnt_oks:
			clickOks();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送短信验证码
	 */
	private void clickSenderCode() {
		// 如果此时键盘已弹出，则隐藏掉
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Sending is allowed for any non-empty text here; the button's clickability already limits
		// it to 11 characters.
		final String phone = mPerfectEtPhone.getText().toString();
		if (StringUtils.isNull(phone)) {
			CustomToast.showToast(this, getResources().getString(R.string.hint_phone_no_null), Toast.LENGTH_LONG);
		} else {
			mDialog.setMessage(getResources().getString(R.string.msg_send_now));
			mDialog.setCancelable(false);
			mDialog.show(); 
			// 获取短信验证码并发送到用户的手机
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// On success the server's info string is kept in mCode as returned;
						// clickOks decrypts it with SessionKey before comparing. A non-success
						// result carries its desc to the FAIL toast.
						Result<String> result = Result.getPhoneCode(phone);
						if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
							mCode = result.getInfo();
							msg.what = CODE_SUCCESS;
						} else {
							msg.obj = result.getDesc();
							msg.what = FAIL;
						}
					} catch (Exception e) {
						msg.what = FAIL;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	/**
	 * 完成事件
	 */
	private void clickOks() {
		// 如果此时键盘已弹出，则隐藏掉
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		final String phone = mPerfectEtPhone.getText().toString();
		String inputCode = mPerfectEtCode.getText().toString();
		if (StringUtils.isNull(phone)) {
			CustomToast.showToast(this,
					getResources().getString(R.string.hint_phone_no_null), Toast.LENGTH_LONG);
		} else {
			// Accepts 11 digits starting 13, 14, 15, 17 or 18; for example 13812345678 is "13"
			// plus nine digits and matches, while 12812345678 does not.
			Pattern pattern = Pattern.compile("^((13)|(14)|(15)|(17)|(18))\\d{9}$");
			Matcher matcher = pattern.matcher(phone);
			if (!matcher.matches()) {
				CustomToast.showToast(this,
						getResources().getString(R.string.hint_phone_no), Toast.LENGTH_LONG);
			} else {
				if (StringUtils.isNull(inputCode)) {
					CustomToast.showToast(this,
							getResources().getString(R.string.hint_phoneCode_no_null), Toast.LENGTH_LONG);
				} else {
					
					// mCode stays null until a code request succeeds, so pressing done before
					// requesting a code only shows a hint.
					if (StringUtils.isNull(mCode)) {
						CustomToast.showToast(
								this,
								getResources()
										.getString(
												R.string.hint_no_getPhoneCode),
								Toast.LENGTH_LONG);
						return;
					} else {
						// The typed code must equal the decrypted server code exactly, for example
						// "1234" against a decrypted "1234"; a match is required before
						// registering.
						if (!inputCode.equals(SessionKey.decrypt(mCode))) {
							CustomToast.showToast(
									this,
									getResources()
											.getString(
													R.string.hint_phone_code_novalidata),
									Toast.LENGTH_LONG);
							return;
						}
					}
					mPerson.setPhone(phone);
					// mCheckedYear and mCheckedArea are set without a check and are still null if
					// no grade or region was picked.
					mPerson.setGradeID(mCheckedYear);
					mPerson.setRegionID(mCheckedArea);
					register(mPerson);
				}
			}
		}
	}
	/**
	 * 注册用户信息
	 * @param person 要注册的用户
	 */
	public void register(final Person person) {
		mDialog.setMessage(getResources().getString(R.string.load_now));
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread() {
			public void run() {
				try {
					// A non-success code sends FAIL with the server's desc, while a thrown
					// exception sends NONET and shows the network error text instead.
					Result<String> result = Person.register(person, null);
					Integer code = result.getCode();
					Message message = new Message();
					if (ResponseCode.SUCCESS.getCode().equals(code)) {
						handler.sendEmptyMessage(SUCCESS);
					} else {
						message.obj = result.getDesc();
						message.what = FAIL;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(NONET);
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 跳转到选择年级
	 */
	private void clickYear() {
		// Does nothing until loadData has filled mYears. The shared builder gets a new adapter on
		// each call, so the latest one replaces the previous list.
		if (mYears != null) {
			mAlertDialog.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = mInflater.inflate(android.R.layout.simple_spinner_item, null);
					}
					Year year = mYears.get(position);
					TextView tv_year = (TextView) convertView.findViewById(android.R.id.text1);
					tv_year.setTextSize(20);
					tv_year.setText(year.getName());
					return convertView;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public Object getItem(int position) {
					return mYears.get(position);
				}
				@Override
				public int getCount() {
					return mYears.size();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Year y = mYears.get(which);
					String name = y.getName();
					// Stores the chosen id for registration and shows only the name in the field.
					mCheckedYear = y.getId();
					mPerfectSpYear.setText(name);
				}
			});
			mAlertDialog.create().show();
		}
	}
	/**
	 * 跳转到选择地区
	 */
	private void clickArea() {
		// Same pattern as clickYear: inert until mAreas is loaded, and the picked id goes to
		// mCheckedArea.
		if (mAreas != null) {
			mAlertDialog.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = mInflater.inflate(android.R.layout.simple_spinner_item, null);
					}
					Area area = mAreas.get(position);
					TextView tv_area = (TextView) convertView.findViewById(android.R.id.text1);
					tv_area.setTextSize(20);
					tv_area.setText(area.getName());
					return convertView;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public Object getItem(int position) {
					return mAreas.get(position);
				}
				@Override
				public int getCount() {
					return mAreas.size();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Area area = mAreas.get(which);
					String name = area.getName();
					mCheckedArea = area.getId();
					mPerfectSpArea.setText(name);
				}
			});
			mAlertDialog.create().show();
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message except a countdown tick closes the progress dialog first, so SHOW
			// reopens it right after this dismiss.
			if (TIMECODE != msg.what) {
				mDialog.dismiss();
			}
			switch (msg.what) {
			case SUCCESS:
				// This list includes this activity, added in onCreate, so it is finished too
				// before LoginActivity starts with the registered username.
				List<Activity> activities = mApplication.getActivities();
				for (Activity activity : activities) {
					activity.finish();
				}
				Intent intent = new Intent(PerfectActivity.this, LoginActivity.class);
				intent.putExtra("registName", mPerson.getUsername());
				startActivity(intent);
				CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_register_success), Toast.LENGTH_LONG);
				overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
				break;
			case FAIL:
				String desc = (String) msg.obj;
				CustomToast.showToast(PerfectActivity.this, desc == null ? getResources().getString(R.string.load_data_error) : desc, Toast.LENGTH_LONG);
				break;
			case NONET:
				CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_net_error), Toast.LENGTH_LONG);
				break;
			case CODE_SUCCESS:
				// Locks the phone field and send button, then starts a tick every 1000 ms after a
				// 1000 ms delay.
				mPerfectEtPhone.setEnabled(false);
				mPerfectBntSenderCode.setClickable(false);
				mPerfectBntSenderCode.setText(mTime + getResources().getString(R.string.seconds));
				mPerfectBntSenderCode.setBackgroundResource(R.drawable.cet_perfect_send_bnt_disble_selector);
				// 如果timerTask没有为空表示这个任务已经存在，需要把该任务取消
				if (mTimerTask != null) {
					mButtonDisbleMTime = 5;
					mTime = 120;
					mTimerTask.cancel();
				}
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(TIMECODE);
					}
				};
				mTimer.schedule(mTimerTask, 1000, 1000);
				
				CustomToast.showToast(PerfectActivity.this, getResources().getString(R.string.hint_phone_sender), Toast.LENGTH_SHORT);
				break;
			case TIMECODE:
				
				// Re-enables the field and button once this counter has gone from 5 down to 0, on
				// the sixth tick, then starts that count again from 5. This lets a new request
				// happen before the main countdown ends.
				if (mButtonDisbleMTime == 0) {
					mButtonDisbleMTime = 5;
					mPerfectEtPhone.setEnabled(true);
					mPerfectBntSenderCode.setClickable(true);
					mPerfectBntSenderCode.setBackgroundResource(R.drawable.cet_perfect_send_bnt_seletor);
				} else {
					mButtonDisbleMTime--;
				}
				
				// Each tick lowers mTime and shows it: tick 1 shows 119 and tick 120 shows 0. Tick
				// 121 sees 0, restores the send label and cancels the task.
				if (mTime == 0) {
					mTime = 120;
					mPerfectEtPhone.setEnabled(true);
					mPerfectBntSenderCode.setClickable(true);
					mPerfectBntSenderCode.setText(getResources().getString(R.string.send_message));
					mTimerTask.cancel();
				} else {
					mPerfectBntSenderCode.setText(--mTime + getResources().getString(R.string.seconds));
				}
				break;
			case SHOW:
				mDialog.setMessage(getResources().getString(R.string.hint_get_now));
				mDialog.show();
				break;
			}
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, using the same exit animation as the back button; other
		// keys return false.
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
			b = true;
			break;
		}
		return b;
	}
	
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		// 来电号码
		public final String[] phones = new String[] {
				"10690000000000001", "10690000000000002", "10690000000000003"
		};
		// The code is taken as the four characters right after this six-character marker.
		public static final String START = "短信验证码为";
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isSmsReceived = intent.getAction().equals(SMS_RECEIVED_ACTION);
			try {
				if (isSmsReceived) {
					// The pdus extra holds one byte array per message part; each array is parsed
					// into an SmsMessage.
					Object[] objs = (Object[]) intent.getSerializableExtra("pdus");
					SmsMessage[] smsMessage = new SmsMessage[objs.length];
					for (int i = 0; i < objs.length; i++) {
						byte[] byteData = (byte[]) objs[i];
						smsMessage[i] = SmsMessage.createFromPdu(byteData);
					}
					for (SmsMessage sms : smsMessage) {
						String msgBody = sms.getMessageBody();// 短信内容
						String senPhone = sms.getOriginatingAddress();// 来电电话
						// A message is used if its sender is in phones or its body contains the
						// marker text, whichever sender it came from.
						if (Arrays.asList(phones).contains(senPhone) || msgBody.indexOf("示范培训") != -1) {
							int i = msgBody.indexOf(START);
							if (!StringUtils.isNull(msgBody) && i != -1) {
								// With a body such as "…短信验证码为1234…", i points at the marker and
								// i+6..i+10 yields "1234". A body with fewer than four characters
								// after the marker throws, and the outer catch absorbs it.
								String code = msgBody.substring(i + 6, i + 10);
								handler.sendEmptyMessage(SHOW);
								mPerfectEtCode.setText(code);
								mIsReceiverCode = true;
								// No case matches 9999, but since it is not TIMECODE the handler's
								// first step dismisses the dialog that SHOW just opened.
								handler.sendEmptyMessage(9999);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
