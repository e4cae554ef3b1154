package cn.garvitix.supercet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.garvitix.supercet.view.NetDownUtil;

/**
 * Started service that downloads the file at the extra URL to the extra PATH on a worker thread
 * and stops itself when that download ends. ViewUtils.isWorked tells whether it is running.
 */
public class DownService extends Service {
	public static final String URL = "url";
	public static final String PATH = "path";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra(URL);
		final String path = intent == null ? null : intent.getStringExtra(PATH);
		if (url == null || path == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					NetDownUtil.down(url, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
