package cn.garvitix.supercet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garvitix.supercet.utils.download.DownLoadTools;

/**
 * Receives MainActivity's repeating "repeat" alarm (every second while the main screen exists).
 * While a download runs, each tick writes the download record, so the resume position survives
 * the process being killed.
 */
public class TimerReceiver extends BroadcastReceiver {
	public static final String ACTION = "repeat";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION.equals(intent.getAction()) && DownLoadTools.hasDownLoadingFile()) {
			DownLoadTools.updateDownLoadData();
		}
	}
}
