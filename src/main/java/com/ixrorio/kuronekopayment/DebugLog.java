/*
 * Wraps android.util.Log so one static flag switches debug output off, while errors always reach
 * the log.
 */
package com.ixrorio.kuronekopayment;

import android.util.Log;

/**
 * Debug lines are written only while debugEnabled is set; errors always.
 */
final class DebugLog {
    /**
     * Off until set, and shared by every caller in the process.
     */
    static boolean debugEnabled;

    private DebugLog() {
    }

    static void logDebug(final String tag, final String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    static void logError(final String tag, final String message) {
        Log.e(tag, message);
    }
}
