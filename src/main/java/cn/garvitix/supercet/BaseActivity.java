/*
 * Base activity that installs a process-wide crash handler, needs two back presses to leave, and
 * owns a MyHandler that routes each message to first() and then to success(), fail() or nonet() by
 * mapping msg.what through Code. Subclasses override those empty hooks, and worker threads post
 * through the sendMyMessage overloads, optionally with an integer result stored under KEY.
 */
package cn.garvitix.supercet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.garvitix.supercet.bean.Code;
import cn.garvitix.supercet.view.CustomToast;

import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;

/**
 * @usage 所有activity的父类
 */
public class BaseActivity extends Activity{

	/** 处理结果键值key **/
	public static final String KEY = "base_result_key";
	public static final int SUCCESS = 200;
	public static final int FAIL = 201;
	public static final int NONET = 500;
	/**
	 * The handler is created with the activity, so the no-argument Handler binds to the Looper of
	 * the creating thread and the hooks run there.
	 */
	public MyHandler handler = new MyHandler();
	
	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press only
	 * show the toast.
	 */
	public long exitTime = 0;
	public final static int INTERVAL_TIME = 2000;

	/**
	 * handler消息处理之前最先调用的方法
	 * @param msg
	 * @param result
	 */
	public void first(Message msg, Integer result) {
	}

	/**
	 * 处理成功时调用的方法
	 * @param msg
	 * @param result
	 */
	public void success(Message msg, Integer result) {
	}

	/**
	 * 处理失败时调用的方法
	 * @param msg
	 * @param result
	 */
	public void fail(Message msg, Integer result) {
	}

	/**
	 * 处理异常时调用的方法，eg：没有网络
	 * @param msg
	 * @param result
	 */
	public void nonet(Message msg, Integer result) {
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//android全局捕获异常
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	};
	public void onResume() {
		super.onResume();
	};

	public void onPause() {
		super.onPause();
	};
	



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A second press within 2000 ms finishes the activity; e.g. hint at t=10000 and press
			// at 11500 gives 1500, which exits.
			if ((System.currentTimeMillis() - exitTime) > INTERVAL_TIME) {
				CustomToast.showToast(BaseActivity.this, R.string.press_again, Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				
				finish();
				overridePendingTransition(R.anim.activity_left_to_center,R.anim.activity_center_to_right);
			}
			break;
		}
		return false;
	}
protected void onDestroy() {
	super.onDestroy();

}



	public class MyHandler extends Handler {
		MyHandler() {
		}

		/**
		 * This overrides dispatchMessage itself, so Handler callbacks and handleMessage are
		 * skipped. getData creates an empty Bundle when none was set, so a message sent without a
		 * result delivers 0, not null.
		 */
		public void dispatchMessage(Message msg) {

			Bundle data = msg.getData();
			Integer result = null;
			if (data != null) {
				result = data.getInt(KEY);
			}
			first(msg, result);
			Code code = Code.getCode(msg.what);
			switch (code) {
			case SUCCESS:
				success(msg, result);
				break;
			case FAIL:
				fail(msg, result);
				break;
			case NONET:
				nonet(msg, result);
				break;
			}
		}

		/**
		 * setData replaces the message's whole Bundle, so extras put in earlier through getData
		 * are dropped whenever a result is given.
		 */
		public void sendMyMessage(Message msg, Integer result) {
			if (result != null) {
				Bundle data = new Bundle();
				data.putInt(KEY, result);
				msg.setData(data);
			}
			this.sendMessage(msg);
		}
		
		public void sendMyMessage(Message msg) {
			this.sendMessage(msg);
		}
		
		public void sendMyMessage(Integer what) {
			this.sendEmptyMessage(what);
		}
	}
}
