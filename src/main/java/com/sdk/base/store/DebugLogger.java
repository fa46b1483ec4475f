package com.sdk.base.store;

import android.util.Log;

/**
 * Library log: debug lines show when the caller's flag or the global switch is on; errors always.
 */
public class DebugLogger {

    public static boolean debug = false;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void log(String tag, String msg, boolean show) {
        if (show || debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg, boolean show) {
        if (show || debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg, boolean show) {
        Log.e(tag, String.valueOf(msg));
    }
}
