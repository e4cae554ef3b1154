package cn.garvitix.supercet.utils;

import cn.garvitix.supercet.superword.listener.ProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Unpacks the downloaded zip archives. Entry names are GBK encoded.
 */
public class ZIP {

    public static final String ENCODING = "GBK";

    /**
     * Unpacks the whole archive into destDir.
     */
    public static void unzip(String zipPath, String destDir) throws Exception {
        unzip(zipPath, destDir, null);
    }

    /**
     * Unpacks the whole archive into destDir; the listener, if any, is told the percentage of
     * entries done (0 to 100).
     */
    public static void unzip(String zipPath, String destDir, ProgressListener listener)
            throws Exception {
        ZipFile zipFile = new ZipFile(new File(zipPath), ENCODING);
        try {
            List<ZipEntry> entries = Collections.list(zipFile.getEntries());
            int done = 0;
            for (ZipEntry entry : entries) {
                extract(zipFile, entry, destDir);
                done++;
                if (listener != null) {
                    listener.updateProgress(done * 100 / entries.size());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Unpacks the one entry entryName of the open archive into destDir; the archive stays
     * open.
     */
    public static void unzipSingle(ZipFile zipFile, String destDir, String entryName)
            throws Exception {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            throw new IOException("no entry " + entryName);
        }
        extract(zipFile, entry, destDir);
    }

    private static void extract(ZipFile zipFile, ZipEntry entry, String destDir)
            throws IOException {
        File dir = new File(destDir);
        File target = new File(dir, entry.getName());
        // An entry name must not lead out of destDir (e.g. "../x").
        if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("bad entry " + entry.getName());
        }
        if (entry.isDirectory()) {
            target.mkdirs();
            return;
        }
        target.getParentFile().mkdirs();
        InputStream in = zipFile.getInputStream(entry);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
        try {
            byte[] buffer = new byte[10240];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
