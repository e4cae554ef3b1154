/*
 * Android service whose lifecycle brackets the download subsystem: onCreate sets up DownLoadTools
 * and FileManager, and onDestroy stops downloads and writes the file records out.
 */
package cn.garvitix.supercet.utils.download;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.garvitix.supercet.utils.file.FileManager;

public class DownLoadingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so callers only start the service, as startSlef does.
        return null;
    }

    @Override
    public void onCreate() {
        DownLoadTools.init();
        FileManager.init();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DownLoadTools.stopDownLoadingAndsaveData();
        FileManager.saveFileToLocal();
        super.onDestroy();
    }

    /**
     * Started with the caller's Activity as context; no extras are passed.
     */
    public static void startSlef(Activity activity) {
        Intent itent = new Intent(activity, DownLoadingService.class);
        activity.startService(itent);
    }
}
