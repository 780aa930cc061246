/*
 * Wraps android.util.Log so that each level is written only while logLevel is at or below that
 * level's Android priority, from 2 for verbose to 6 for error. A suppressed call returns
 * Integer.MIN_VALUE instead of the Log method's result. With logLevel at 2, every level is
 * written.
 */
package com.nhn.http;

import android.util.Log;

public final class Logger {
    private static int logLevel = 2;
    public static int verbose(String tag, String msg) {
        return logLevel > 2 ? Integer.MIN_VALUE : Log.v(tag, msg);
    }
    public static int errorWithThrowable(String tag, String msg, Throwable t) {
        return logLevel > 6 ? Integer.MIN_VALUE : Log.e(tag, msg, t);
    }
    public static int warnWithThrowable(String tag, Throwable t) {
        return logLevel > 5 ? Integer.MIN_VALUE : Log.w(tag, t);
    }
    public static int debug(String tag, String msg) {
        return logLevel > 3 ? Integer.MIN_VALUE : Log.d(tag, msg);
    }
    public static int info(String tag, String msg) {
        return logLevel > 4 ? Integer.MIN_VALUE : Log.i(tag, msg);
    }
    public static int warn(String tag, String msg) {
        return logLevel > 5 ? Integer.MIN_VALUE : Log.w(tag, msg);
    }
    public static int error(String tag, String msg) {
        return logLevel > 6 ? Integer.MIN_VALUE : Log.e(tag, msg);
    }
}
