/*
 * Writes debug-level log lines only when BuildConfig.DEBUG is true. Each overload fills in a tag:
 * either the fixed TAG or the class's simple name.
 */
package cn.garvitix.supercet.utils;

import android.util.Log;

import cn.garvitix.supercet.BuildConfig;

/**
 * Debug output to the log, only in debug builds.
 */
public class DebugTool {

    public static final String TAG = "SuperCET";

    public static void syso(String msg) {
        syso(TAG, msg);
    }

    public static void syso(Class<?> clazz, String msg) {
        syso(clazz.getSimpleName(), msg);
    }

    public static void syso(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            // String.valueOf logs a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
