/*
 * Thin wrappers over android.util.Log that all use TAG except d(tag, message). e(Throwable) logs
 * the text from Log.getStackTraceString, which returns an empty string when the cause chain holds
 * an UnknownHostException.
 */
package com.dalmero.game.basic.utils;

import android.util.Log;

/**
 * 日志工具，统一使用 TAG 输出。
 */
public class LogUtil {

    public static final String TAG = "H5Game";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
