package cn.garvitix.supercet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Small preference values of the app, and its folders on the SD card
 * (<external storage>/cn.garvitix.supercet/...).
 */
public class FileUtil {

    public static final String PREFS = "supercet";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The value stored under key, or null.
     */
    public static String getSharedPreferencesMsg(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void addSharedPreferencesMsg(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void delSharedPreferencesMsg(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

    /**
     * The app's folder on the SD card.
     */
    public static String getSdDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.garvitix.supercet";
    }

    /**
     * The folder of the splash images, created if missing.
     */
    public static String getBooLoadingImageDir() {
        File dir = new File(getSdDir(), "loading");
        createFile(dir);
        return dir.getAbsolutePath();
    }

    /**
     * Creates the folder and its parents if missing.
     */
    public static void createFile(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void deleteAllList(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllList(f);
                }
                f.delete();
            }
        }
    }
}
