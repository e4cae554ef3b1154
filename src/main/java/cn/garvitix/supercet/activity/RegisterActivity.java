/*
 * First registration step: validates the username, both password fields and the agreement checkbox
 * on the UI thread, then asks the server on a background thread whether the name can be used.
 * checkedUserName drives the flow: register() validates and stores mUsername and mPassword, a
 * progress dialog is shown, and the worker's outcome comes back to the Handler as SUCCESS, FAIL or
 * NONET. On success, a Person carrying the name and password is passed to PerfectActivity under
 * PERSON_KEY. While alive, the activity sits in the application-wide activity list.
 */
package cn.garvitix.supercet.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.utils.StringUtils;
import cn.garvitix.supercet.view.CustomToast;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	InputMethodManager mInputMethodManager;
	FBReaderApplication mApplication;
	Button mMainBntRegister;
	EditText mRegisterUsername, mRegisterPassword, mRegisterRepassword;
	CheckBox mRegisterCheckBox;
	Button mBack;
	ProgressDialog mDialog;
	boolean isExit = true;
	String mUsername = null;
	String mPassword = null;
	/**
	 * Intent extra key under which the Person is handed to PerfectActivity.
	 */
	public static final String PERSON_KEY = "person";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cet_register_main);
		findView();
		// Added to the shared list only after findView has set mApplication; onDestroy removes it.
		mApplication.getActivities().add(this);
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.getActivities().remove(this);
	}

	private void setListener() {
		mMainBntRegister.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	private void findView() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mDialog =new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.checked_now));
		mApplication = (FBReaderApplication) getApplication();
		mMainBntRegister = (Button) findViewById(R.id.login_main_bnt_register);
		mRegisterUsername = (EditText) findViewById(R.id.register_username);
		mRegisterPassword = (EditText) findViewById(R.id.register_password);
		mRegisterRepassword = (EditText) findViewById(R.id.register_repassword);
		mRegisterCheckBox = (CheckBox) findViewById(R.id.register_checkBox);
		mBack = (Button) findViewById(R.id.back);
		TextView textView = (TextView) findViewById(R.id.common_title_name);
		textView.setText(getResources().getString(R.string.register));
		TextView textView1 = (TextView) findViewById(R.id.regist_tv_name_one);
		textView1.setTextColor(getResources().getColor(R.color.light_green));
		ImageView imageView = (ImageView)findViewById(R.id.regist_iv_one);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.register_one_checked));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Leaving uses the reverse slide animation, matching the back-key handling in
			// onKeyDown.
			finish();
			overridePendingTransition(R.anim.activity_left_to_center,
					R.anim.activity_center_to_right);
			break;
		case R.id.login_main_bnt_register:
			checkedUserName();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message dismisses the progress dialog first, including codes that fall to
			// default.
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				// mUsername and mPassword were set by register() before the worker started, so
				// they hold the values that passed validation.
				Person person = new Person();
				person.setUsername(mUsername);
				person.setPassword(mPassword);
				Intent intent = new Intent(RegisterActivity.this,
						PerfectActivity.class);
				intent.putExtra(PERSON_KEY, person);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_right_to_center,
						R.anim.activity_center_to_left);
				break;
			case NONET:// 网络异常
				CustomToast.showToast(RegisterActivity.this, getResources().getString(R.string.hint_net_error), Toast.LENGTH_LONG);
				break;
			case FAIL:
				// obj is the description string taken from the non-success Result.
				String desc = (String) msg.obj;
				CustomToast.showToast(RegisterActivity.this, desc,
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}

	};

	private void checkedUserName() {
		// The null checks make sure the keyboard is only hidden when a focused view with a window
		// token exists.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {  
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		boolean isRegister = register();
		if(isRegister){
			mDialog.show();
			// The lookup runs off the UI thread and reports back only through handler. Any
			// exception, including one caused by a null result or code, is reported as NONET.
			new Thread() {
				public void run() {
					try {
						Result<Person> result = Person
								.userExist(mUsername);
						// Only a code equal to ResponseCode.SUCCESS counts as available; any other
						// code becomes a FAIL message carrying the result's description.
						if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
							handler.sendEmptyMessage(SUCCESS);
						} else {
							Message message = new Message();
							message.what = FAIL;
							message.obj = result.getDesc();
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(NONET);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	private boolean register() {
		mUsername = mRegisterUsername.getText().toString();
		if (!StringUtils.isNull(mUsername)) {
			int length = mUsername.length();
			if (length >= 4 && length <= 20) {
				if (mUsername.matches("\\w+@\\w+\\.\\w+")
						|| mUsername.matches("[a-zA-Z_0-9]+")) {
					mPassword = mRegisterPassword.getText().toString();
					String repassword = mRegisterRepassword.getText()
							.toString();
					if (!StringUtils.isNull(mPassword)) {
						if (!StringUtils.isNull(repassword)) {
							if (mPassword.equals(repassword)) {
								// The agreement checkbox is checked last, so its hint appears only
								// when every other field is valid.
								if (mRegisterCheckBox.isChecked()) {
									return true;
								} else {
									CustomToast.showToast(this,
											getResources().getString(
													R.string.hint_agreement),
											Toast.LENGTH_LONG);
								}
							} else {
								CustomToast.showToast(this,
										getResources().getString(
												R.string.hint_two_password_no_like),
										Toast.LENGTH_LONG);
							}
						} else {
							CustomToast.showToast(this,
									getResources().getString(
											R.string.hint_password_not_null),
									Toast.LENGTH_LONG);
						}
					} else {
						CustomToast.showToast(this,
								getResources().getString(
										R.string.hint_password_not_null),
								Toast.LENGTH_LONG);
					}
				} else {
					CustomToast.showToast(this, getResources().getString(
							R.string.hint_username_gist), Toast.LENGTH_LONG);
				}
			} else {
				CustomToast.showToast(this, getResources().getString(
						R.string.hint_username_length), Toast.LENGTH_LONG);
			}
		} else {
			CustomToast.showToast(this, getResources().getString(
					R.string.hint_username_not_null), Toast.LENGTH_LONG);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here to finish with the same reverse animation as the back button;
		// other keys return false.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center,
					R.anim.activity_center_to_right);
			return true;
		default:
			break;
		}
		return false;

	}

}
