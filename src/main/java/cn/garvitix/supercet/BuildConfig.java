package cn.garvitix.supercet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
