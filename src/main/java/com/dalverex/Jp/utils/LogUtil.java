package com.dalverex.Jp.utils;

import android.util.Log;

/**
 * SDK log, written under the tag "game_sdk" only while isDebug (the server's log switch) is on.
 */
public class LogUtil {
    private static final String TAG = "game_sdk";
    public static boolean isDebug = true;

    /**
     * Info level.
     */
    public static void k(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Debug level.
     */
    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Warning level.
     */
    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }
}
