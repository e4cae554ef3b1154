/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.android.util;

import android.content.Context;
import android.widget.Toast;

public final class UIUtil {
	private UIUtil() {
	}

	public static void showMessageText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
