/*
 * Builds the app's cache, books and download paths under FileTools.getRootPath() and defines the
 * status codes that download progress messages carry.
 */
package cn.garvitix.supercet.utils.download;

import java.io.File;

public class DownLoadingConfig {


    public static final String DB_NAME = "wx_books";

    public static final int DB_VERSION = 0;

    public static String getCacheFilePath() {
        return
            new StringBuilder(String.valueOf(FileTools.getRootPath())).append(
                "/cn.garvitix.supercet/cache").toString();
    }

    /**
     * Same root as getCacheFilePath with a further books subdirectory.
     */
    public static String getFilePath() {
        return
            new StringBuilder(String.valueOf(FileTools.getRootPath())).append(
                "/cn.garvitix.supercet/cache/books").toString();
    }

    public static File getCacheFile(String fileName) {
        return new File(getCacheFilePath(), fileName);
    }

    public static File getDownLoadDir() {
        return new File(getCacheFilePath(), "download");
    }

    /**
     * Every status id is negative, so codes can be told apart from zero or positive values such as
     * progress rates.
     */
    enum DOWN_TYPE {
        COMPLETE(-1), FAILED(-2), SPACE(-3), START(-4), DOWNLOADING(-5);
        public int id;

        private DOWN_TYPE(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the constants; any code that matches none becomes FAILED, so prase(7)
         * returns FAILED.
         */
        public static DOWN_TYPE prase(int message) {
            DOWN_TYPE[] eventTypes = values();
            for (int i = 0; i < eventTypes.length; i++) {
                if (eventTypes[i].id == message) return eventTypes[i];
            }
            return DOWN_TYPE.FAILED;
        }
    }
}
