package jp.elvoro.SJDAMEPRI;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
