package cn.garvitix.supercet.utils.download;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Storage for the downloads on the SD card.
 */
public class FileTools {

    /**
     * The root of the external storage.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Bytes free for the app on the external storage.
     */
    public static long getSDCardFreeSpace() {
        return new File(getRootPath()).getUsableSpace();
    }

    /**
     * Creates the download's cache file (and its folders) pre-sized to length bytes, opened
     * for writing.
     */
    public static RandomAccessFile createFile(DownLoadFile dFile, long length) throws IOException {
        File file = new File(dFile.getCacheFilePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(length);
        } catch (IOException e) {
            raf.close();
            throw e;
        }
        return raf;
    }
}
