package cn.garvitix.supercet.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A long toast; may be called from any thread.
     */
    public static void showMessage(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * A short toast; may be called from any thread.
     */
    public static void showMessageShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
