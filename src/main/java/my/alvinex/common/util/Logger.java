/*
 * Sends info, warning and error messages to the Android log under one fixed tag, and error also
 * passes the throwable's stack trace.
 */
package my.alvinex.common.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
    private static final String TAG = "HotUpdate";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
