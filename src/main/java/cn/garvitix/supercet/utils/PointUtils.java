package cn.garvitix.supercet.utils;

public class PointUtils {

    /**
     * The note a reader bookmark carries when the user wrote none.
     */
    public static String suffix = "...";
}
