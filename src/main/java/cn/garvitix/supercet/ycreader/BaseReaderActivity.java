/*
 * Base activity for the reader screens. On create it records startTime and installs a default
 * uncaught-exception handler bound to this activity; on resume it forces full screen and portrait;
 * on finish it reports back to a handler registered earlier through setHandler. The handler, id
 * and index are static, so every instance shares them, and they stay set until setHandler is
 * called again.
 */
package cn.garvitix.supercet.ycreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;

/**
 * 本类主要解决，这几个Activity共用的内容
 */
public class BaseReaderActivity extends Activity {
	public static boolean isAccurateLoadPage = false;//是否准确地加载一个页面
	public static int mLoadingTime = 5;    //白屏时间标准
	public static long startTime    ;  //阅读开端同一时刻
	public static long endTime      ;    //阅读结束同一时刻
	static Handler handler;
	static Long id;
	static int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();

		// 捕获异常
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Must be called before the activity finishes for the report in finish to be sent.
	 */
	public static void setHandler (Handler newHandler, Long newId, int newIndex) {
		handler = newHandler;
		id = newId;
		index = newIndex;
	}

	@Override
	public void finish() {
		super.finish();
		// Sends what 333 with the stored id as obj and index as arg1; when no handler has been
		// set, nothing is sent.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.obj = id;
			msg.arg1 = index;
			msg.what = 333;
			handler.sendMessage(msg);
		}
	}
}
