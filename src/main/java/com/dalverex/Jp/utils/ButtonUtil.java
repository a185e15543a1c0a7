/*
 * Flags a tap as a repeat when the previous tap had the same id and came less than 1000 ms
 * earlier.
 */
package com.dalverex.Jp.utils;

import android.os.SystemClock;

public class ButtonUtil {
    private static final long INTERVAL = 1000;
    private static long lastClickTime;
    private static int lastId = -1;

    /**
     * 防重复点击：同一个 id 在间隔内再次点击时返回 true
     */
    public static synchronized boolean isFastDoubleClick(int id) {
        long now = SystemClock.elapsedRealtime();
        long gap = now - lastClickTime;
        boolean fast = id == lastId && gap >= 0 && gap < INTERVAL;
        // The id and time are stored even for a repeat, so taps at 0, 600 and 1200 ms make both
        // later taps repeats.
        lastId = id;
        lastClickTime = now;
        return fast;
    }
}
