/*
 * Checks for a newer app version on a background thread. For an update that is not forced, it
 * posts a status-bar notification with the version and its remark. The constructor keeps only the
 * application context and the version name, so the thread holds no reference to the activity.
 */
package cn.garvitix.supercet.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.Version;
import cn.garvitix.supercet.view.ViewUtils;

/**
 * Background update check. When the server knows a newer version that is not forced, it is
 * announced in the status bar; a forced (deprecated) update is left to LoadingActivity's dialog.
 */
public class VersionManager {
	private static final int NOTIFY_ID = 0x7e01;
	private static final String CHANNEL = "update";
	private final Context mContext;
	private final String mVersionName;

	public VersionManager(Activity activity) {
		mContext = activity.getApplicationContext();
		mVersionName = ViewUtils.getVersion(activity);
	}

	public void checkUpdate() {
		// Version.getNewVersion runs on this new thread, not the caller's. Any exception,
		// including one from the notification step, is printed and dropped.
		new Thread() {
			@Override
			public void run() {
				try {
					Version version = Version.getNewVersion(mVersionName);
					if (version != null && !version.getIsDeprecated()) {
						notifyNewVersion(version);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	private void notifyNewVersion(Version version) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = mContext.getResources().getString(R.string.checked_app) + version.getAppVerson();
		Notification.Builder builder;
		// From Android O a notification must name a channel. Creating a channel with an existing
		// id leaves that channel as it is, so repeating this on each check makes no second
		// channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, mContext.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(R.drawable.app_logo).setContentTitle(title)
				.setContentText(version.getRemark()).setAutoCancel(true);
		// The fixed NOTIFY_ID makes a later update notice replace an earlier one instead of
		// stacking.
		manager.notify(NOTIFY_ID, builder.build());
	}
}
