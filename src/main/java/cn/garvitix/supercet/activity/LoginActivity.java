/*
 * Signs a user in. login() checks that both fields are filled, hides the keyboard and shows a
 * progress dialog; loadData then encrypts the password on a background thread, sends it with the
 * device id to Person.Login and posts SUCCESS, FAIL or NONET to handler. The handler runs on the
 * main thread, closes the dialog and either opens MainActivity with the new user stored or shows a
 * toast. The activity adds itself to the application's activity list in onCreate and removes
 * itself in onDestroy.
 */
package cn.garvitix.supercet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.db.PersonDB;
import cn.garvitix.supercet.utils.CacheUtils;
import cn.garvitix.supercet.utils.FileUtil;
import cn.garvitix.supercet.utils.StringUtils;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.LoginCustomView;
import cn.garvitix.supercet.view.ViewUtils;
import cn.garvitix.wanxue.encryption.SessionKey;

import com.baidu.mobstat.StatService;

import nl.qbusict.cupboard.QueryResultIterable;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginCustomView.OnSizeChangeListener {

	/**
	 * Intent extra key; when the extra is present, findView prefills the username field with it.
	 */
	public static final String USERNAME = "registName";
	public static final String REMOURL = "remoUrl";
	public static final String LOCALURL = "localUrl";
	public static final int NOTIID = 11;
	
	EditText mLoginUsername;
	EditText mLoginPassword;
	Button mMainBntLogin;
	InputMethodManager  mInputMethodManager;
	TextView mTvRegister;
	TelephonyManager mTelephonyMgr;
	FBReaderApplication mApplication;
	ProgressDialog mDialog;
	ScrollView mLoginSv;
	private LoginCustomView mMainLayout;
	private View mloginBg;
	/**
	 * Created in findView and used by the handler to store the signed-in user after a successful
	 * login.
	 */
	CacheUtils<Person> mCacheUtils = null;

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every outcome because login() showed the dialog before starting the worker
			// thread.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			switch (msg.what) {
			case SUCCESS:// 登录成功
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();

				// 删除所有消息记录
				FileUtil.delSharedPreferencesMsg(
						LoginActivity.this, "notice");
				// The cache is wiped before the new user is added; the reverse order would delete
				// the entry just stored under "person".
				CacheUtils.deleteAllCache();
				mCacheUtils.addCache("person", InfoApp.USER);
				break;
			case FAIL:// 登录失败
				// Carries result.getDesc(), which loadData puts in msg.obj for a non-success
				// response code.
				String desc = (String) msg.obj;
				CustomToast.showToast(LoginActivity.this, desc, Toast.LENGTH_LONG);
				break;
			case NONET:// 网络错误
				CustomToast.showToast(LoginActivity.this, getResources().getString(R.string.hint_net_error), Toast.LENGTH_LONG);
				break;
			}
		};
	};
	
	public boolean isStop = false;
	public int _progress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cet_login_main_activity);
		String username = getIntent().getStringExtra(USERNAME);
		findView(username);
		setListener();
		ViewUtils.showUpdateVersion(this,getIntent(),false);
		mApplication.getActivities().add(this);
		dataCollection();
	}

	private void dataCollection() {
		StatService.setAppChannel(this, "testmarket", true);
		StatService.setOn(this, StatService.EXCEPTION_LOG);
	}

	private void setListener() {
		mTvRegister.setOnClickListener(this);
		mMainBntLogin.setOnClickListener(this);
		mMainLayout.setOnSizeChangeListener(this);
		StatService.setDebugOn(true);
	}

	private void findView(String username) {
		mMainLayout = (LoginCustomView) findViewById(R.id.layout);
		mCacheUtils = new CacheUtils<Person>();
		mInputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mTvRegister = (TextView) findViewById(R.id.login_main_tv_register);
		mApplication = (FBReaderApplication) getApplication();

		mloginBg = findViewById(R.id.login_background);
		mLoginSv = (ScrollView) findViewById(R.id.login_sv);
		
		mTvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// One dialog is built here and reused for every login attempt.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.login_now));
		mMainBntLogin = (Button) findViewById(R.id.login_main_bnt_login);
		mLoginUsername = (EditText) findViewById(R.id.login_username);
		if (username != null) {
			mLoginUsername.setText(username);
		}
		mLoginPassword = (EditText) findViewById(R.id.login_password);
		Button btn = (Button) findViewById(R.id.back);
		if (btn != null) {
			btn.setVisibility(View.INVISIBLE);
		}
		// The f suffix forces float division, so both rows get an alpha of about 0.49; the integer
		// 125 / 255 would be 0 and hide them.
		findViewById(R.id.login_ll_username).setAlpha(125 / 255f);
		findViewById(R.id.login_ll_password).setAlpha(125 / 255f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_main_bnt_login:// 登录
			login();
			break;
		case R.id.login_main_tv_register:// 注册
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
			break;
		}
	}

	private void login() {
		String username = mLoginUsername.getText().toString();
		String password = mLoginPassword.getText().toString();
		
		// Username is checked first, so at most one toast appears even when both fields are empty.
		if(StringUtils.isNull(username)){
			CustomToast.showToast(this, getResources().getString(R.string.hint_username_not_null),Toast.LENGTH_LONG);
		}else if(StringUtils.isNull(password)){
			CustomToast.showToast(this, getResources().getString(R.string.hint_password_not_null),Toast.LENGTH_LONG);
		}else {
			// getCurrentFocus() can be null when no view has focus, so it is checked before its
			// window token is used.
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			mDialog.show();
			loadData(username, password);
		}
	}

	/**
	 * 用户登陆
	 */
	public void loadData(final String username, final String password) {
		// Encryption and the network call run off the main thread; their results reach the UI only
		// through handler.
		new Thread() {
			public void run() {
				QueryResultIterable<Person> iterable = null;
				try {
					Person person = new Person();
					// The password is encrypted once, and the same value is sent to the server and
					// later stored on the returned person.
					String newPassword = SessionKey.encrypt(password);
					person.setUsername(username);
					person.setPassword(newPassword);
					// Any exception in this block, from encryption, the device id lookup or
					// Person.Login, is reported to the user as NONET.
					String deviceId = mTelephonyMgr.getDeviceId();
					Result<Person> result = Person.Login(person,deviceId);
					ResponseCode rc = ResponseCode.getResponseCode(result.getCode());
					if (rc == ResponseCode.SUCCESS) {
						Person newPerson = result.getInfo();
						newPerson.setPassword(newPassword);
						//清空Person数据库，一保存新的登录用户
						iterable = PersonDB.deleteAllPut(LoginActivity.this,newPerson);
						// Set before SUCCESS is posted, so the handler's addCache stores this user
						// and not a previous one.
						InfoApp.USER = newPerson;
						handler.sendEmptyMessage(SUCCESS);
					}else{
						Message msg =new Message();
						msg.what=FAIL;
						msg.obj=result.getDesc();
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(NONET);
					e.printStackTrace();
				} finally {
					// 关闭游标
					if(iterable != null){
						iterable.close();
					}
				}
			}
		}.start();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Undoes the add done in onCreate.
		mApplication.getActivities().remove(this);
	};

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For example, a height change from 800 to 1200 hides the background; a smaller or equal
		// height shows it again.
		if(h > oldh){
			mloginBg.setVisibility(View.INVISIBLE);
		}else {
			mloginBg.setVisibility(View.VISIBLE);
		}
	}

}
