package cn.garvitix.supercet.view;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast is reused for every message, so quick successive hints replace each other instead of
 * queueing up.
 */
public class CustomToast {
	private static Toast mToast;

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getString(resId), duration);
	}

	/**
	 * A null text shows nothing.
	 */
	public static void showToast(Context context, String text, int duration) {
		if (text == null) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
