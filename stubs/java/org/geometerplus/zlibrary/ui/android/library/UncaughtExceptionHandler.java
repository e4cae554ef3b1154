/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Logs an uncaught exception, appends its stack trace to files/crash.log and hands it on to the
 * handler that was the default before (the first one that is not of this class).
 */
public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	private final Context myContext;
	private final java.lang.Thread.UncaughtExceptionHandler myPrevious;

	public UncaughtExceptionHandler(Context context) {
		myContext = context.getApplicationContext();
		java.lang.Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		while (previous instanceof UncaughtExceptionHandler) {
			previous = ((UncaughtExceptionHandler) previous).myPrevious;
		}
		myPrevious = previous;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e("FBReader", "uncaught exception in " + thread.getName(), exception);
		try {
			final PrintWriter writer = new PrintWriter(new FileWriter(new File(myContext.getFilesDir(), "crash.log"), true));
			try {
				exception.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e("FBReader", "cannot write crash.log", e);
		}
		if (myPrevious != null) {
			myPrevious.uncaughtException(thread, exception);
		}
	}
}
