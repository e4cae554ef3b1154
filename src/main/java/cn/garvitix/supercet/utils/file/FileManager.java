/*
 * Keeps a static concurrent map of DownLoadFile records keyed by id string, loaded from a JSON
 * file in the download directory and written back to it. init must run before addNewFile,
 * updateFile, deleteFile, compatible or saveFileToLocal, which use the map directly; only
 * getLocalFile creates it on demand. Records loaded with id 0 are keyed by URL, and compatible
 * later moves them under a real id. saveData writes on a new thread, with synchronizedKey keeping
 * writes from overlapping.
 */
package cn.garvitix.supercet.utils.file;

import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.utils.download.DownLoadingConfig;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileManager {
    private static Map<String, DownLoadFile> mLoaclFileMap;
    private static final Object              synchronizedKey = new Object();
    /**
     * Set when the class loads, which also creates the download directory if it is missing.
     */
    private static final File                localFile       = getCacheFile();

    public static File getCacheFile() {
        File cacheFile = DownLoadingConfig.getDownLoadDir();
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return new File(cacheFile, "downloadFile");
    }

    /**
     * Replaces any existing map, so calling it again drops in-memory changes and reloads from
     * disk.
     */
    public static void init() {
        mLoaclFileMap = new ConcurrentHashMap<String, DownLoadFile>();
        LoadingCacheToMap(mLoaclFileMap, localFile);
    }

    /**
     * Changes memory only; the record reaches disk on the next saveData call.
     */
    public static void addNewFile(DownLoadFile dfile) {
        mLoaclFileMap.remove(dfile.getId() + "");
        mLoaclFileMap.put(dfile.getId() + "", dfile);
    }

    public static void saveFileToLocal() {
        saveData(localFile, mLoaclFileMap);
    }

    public static DownLoadFile getLocalFile(DownLoadFile dFile) {
        if (mLoaclFileMap == null) {
            init();
        }
        // Keys are the id as a string, so id 42 is looked up as "42".
        DownLoadFile localFile = mLoaclFileMap.get(dFile.getId() + "");

        if (localFile == null) {
            localFile = compatible(dFile);
        }
        return localFile;
    }
    
    /**
     * Looks for a legacy entry first under the full URL, then under DownLoadFile.subFileName(url);
     * a match is removed, given dFile's id and put back under that id, so later lookups hit the id
     * key. Returns null if neither key exists.
     */
    public static DownLoadFile compatible(DownLoadFile dFile) {
        DownLoadFile localFile = mLoaclFileMap.remove(dFile.getUrl());
        if (localFile == null) {
            String subFileName = DownLoadFile.subFileName(dFile.getUrl());
            localFile = mLoaclFileMap.remove(subFileName);
        }
        if (localFile != null) {
            localFile.setId(dFile.getId());
            mLoaclFileMap.put(localFile.getId() + "", localFile);
        }
        return localFile;
    }

    /**
     * Like addNewFile, but also starts a save of the whole map.
     */
    public static void updateFile(DownLoadFile dfile) {
        mLoaclFileMap.remove(dfile.getId() + "");
        mLoaclFileMap.put(dfile.getId() + "", dfile);
        saveData(localFile, mLoaclFileMap);
    }

    public static Map<String, DownLoadFile> LoadingCacheToMap(Map<String, DownLoadFile> map, File cacheFile) {
        List<DownLoadFile> dfList = DownLoadFile.LoadingCache(cacheFile);
        for (int i = 0; i < dfList.size(); i++) {
            DownLoadFile file = dfList.get(i);
            String key = String.valueOf(file.getId());
            // Records with id 0 have no usable id, so their URL becomes the key, which compatible
            // can later find.
            if ("0".equals(key)) {
                key = file.getUrl();
            }
            map.put(key, file);
        }
        return map;
    }

    /**
     * Each call starts its own thread; the lock makes writes run one at a time, but the order in
     * which waiting threads get the lock is not fixed.
     */
    public static void saveData(final File cacheFile, final Map<String, DownLoadFile> loaclFileMap) {
        new Thread() {
            public void run() {
                synchronized (synchronizedKey) {
                    // An empty map deletes the stored file instead of writing an empty list.
                    if (loaclFileMap.size() != 0) {
                        List<DownLoadFile> values = new ArrayList<>();
                        String jsonString;
                        // Iteration over a ConcurrentHashMap does not throw if other threads
                        // change the map, but may or may not see those changes.
                        java.util.Iterator<Map.Entry<String, DownLoadFile>> it = loaclFileMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, DownLoadFile> entry = it.next();
                            values.add(entry.getValue());
                        }
                        jsonString = JSON.toJSONString(values);
                        BufferedOutputStream outputStream = null;
                        try {
                            // The JSON is encoded with the platform default charset and copied to
                            // the file in 64 KiB chunks.
                            ByteArrayInputStream bais = new ByteArrayInputStream(jsonString.getBytes());
                            outputStream =
                                new BufferedOutputStream(new FileOutputStream(cacheFile));
                            byte[] buffer = new byte[65536];
                            int length = 0;
                            while ((length = bais.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                        } catch (Exception e) {
                            // Write errors are only printed; the caller is not told.
                            e.printStackTrace();
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {}
                            }
                        }
                    } else {
                        localFile.delete();
                    }
                }
            };
        }.start();
    }

    /**
     * Removes the record from memory only; the file keeps it until the next save.
     */
    public static void deleteFile(DownLoadFile downLoadFile) {
        mLoaclFileMap.remove(downLoadFile.getId() + "");

    }
}
