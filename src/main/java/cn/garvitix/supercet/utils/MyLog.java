/*
 * Logs an error message under TAG to logcat and appends it, prefixed with a local timestamp, as
 * one line to log.txt in the app's SD card folder.
 */
package cn.garvitix.supercet.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * An error log kept on the SD card (<app SD folder>/log.txt), one timed line per entry.
 */
public class MyLog {

    public static final String TAG = "SuperCET";

    /**
     * Synchronized on the class so lines from concurrent callers don't interleave in the file; a
     * failed folder or file write is only printed, and the message has already reached logcat.
     */
    public static synchronized void writeLog(String msg) {
        Log.e(TAG, String.valueOf(msg));
        FileWriter writer = null;
        try {
            File dir = new File(FileUtil.getSdDir());
            FileUtil.createFile(dir);
            // The true flag opens the file in append mode, so earlier entries are kept.
            writer = new FileWriter(new File(dir, "log.txt"), true);
            writer.write(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + msg + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
