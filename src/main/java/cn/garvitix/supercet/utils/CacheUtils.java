package cn.garvitix.supercet.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A cache of Serializable objects that outlives the process: each key is one file of
 * serialized data under <files dir>/cache. The context comes from init, which the application
 * calls on start. Read and write faults are printed and give null / nothing stored.
 */
public class CacheUtils<T> {

    private static final String DIR = "cache";

    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static File getDir() {
        File dir = new File(sContext.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getFile(String key) {
        return new File(getDir(), key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public CacheUtils() {
    }

    public void addCache(String key, T obj) {
        write(key, obj);
    }

    /**
     * Stores a copy of the list, read back by getCacheCollection as an ArrayList.
     */
    public void addCache(String key, List<T> list) {
        write(key, list == null ? null : new ArrayList<T>(list));
    }

    /**
     * The object stored under key, or null.
     */
    @SuppressWarnings("unchecked")
    public T getCacheOne(String key) {
        return (T) read(key);
    }

    /**
     * The list stored under key (an ArrayList), or null.
     */
    @SuppressWarnings("unchecked")
    public List<T> getCacheCollection(String key) {
        return (List<T>) read(key);
    }

    /**
     * Removes every cached object.
     */
    public static void deleteAllCache() {
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static void write(String key, Object obj) {
        File file = getFile(key);
        if (obj == null) {
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject((Serializable) obj);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Object read(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
