/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * Process-wide library state: the application context, the option store and the display metrics.
 * init(Context) must run before Instance() returns anything (the reader screen does it).
 */
public final class ZLibrary {
	private static ZLibrary ourInstance;

	public static ZLibrary Instance() {
		return ourInstance;
	}

	public static ZLibrary init(Context context) {
		if (ourInstance == null || ourInstance.myContext != context.getApplicationContext()) {
			ourInstance = new ZLibrary(context.getApplicationContext());
		}
		return ourInstance;
	}

	private final Context myContext;

	private ZLibrary(Context context) {
		myContext = context;
	}

	public Context getContext() {
		return myContext;
	}

	/** Options are kept in one preferences file. */
	public SharedPreferences getOptions() {
		return myContext.getSharedPreferences("fbreader_options", Context.MODE_PRIVATE);
	}

	public DisplayMetrics getDisplayMetrics() {
		return myContext.getResources().getDisplayMetrics();
	}

	public int sp2px(float sp) {
		return (int) (sp * getDisplayMetrics().scaledDensity + 0.5f);
	}

	public int dp2px(float dp) {
		return (int) (dp * getDisplayMetrics().density + 0.5f);
	}
}
