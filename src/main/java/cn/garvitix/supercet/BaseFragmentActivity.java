/*
 * Base fragment activity that installs the crash handler, slides in on creation and out on every
 * finish(), reports resume and pause to Baidu StatService, and forces portrait. Leaving takes two
 * back presses within 2000 ms, and if downloads are running it first asks whether they should
 * continue in the background.
 */
package cn.garvitix.supercet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.garvitix.supercet.utils.download.DownLoadTools;
import cn.garvitix.supercet.utils.download.DownLoadingService;
import cn.garvitix.supercet.view.CustomToast;

import com.baidu.mobstat.StatService;

import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;

/**
 * @usage 所有FragmentActivity的父类
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Package-visible time of the last hinted back press; 0 makes the first press show the hint.
	 */
	long exitTime = 0;
	private final static int INTERVAL_TIME = 2000;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全局捕获异常
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		overridePendingTransition(R.anim.activity_right_to_center,R.anim.activity_center_to_left);

	}
	
	/**
	 * Plays the exit slide for every finish call, including those from the back key and the
	 * download dialog.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_left_to_center,R.anim.activity_center_to_right);

		};
	
	protected void onResume() {
		//百度统计
		StatService.onResume(this);
		//强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	};

	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
	};
	
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ((System.currentTimeMillis() - exitTime) > INTERVAL_TIME) {
				CustomToast.showToast(BaseFragmentActivity.this, "再按一次退出",Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				// With a download running, the dialog decides instead of finishing right away.
				if (DownLoadTools.hasDownLoadingFile()) {
				//当前有下载任务
					backgroundDownload();
				
			}else {
			finish();
			}
			}
			break;
		}
		return false;
	}

	/**
	 * Yes only finishes and leaves DownLoadingService running; No stops that service and then
	 * finishes.
	 */
	private void backgroundDownload() {
		new AlertDialog.Builder(BaseFragmentActivity.this).setTitle("下载提示")
				.setMessage("当前还有下载任务后未完成，是否在后台继续下载")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BaseFragmentActivity.this,
								DownLoadingService.class);
						
						stopService(intent);
						finish();
						
					}
				}).show();
		
	}
	
}
