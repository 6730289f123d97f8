/*
 * Debounces taps with one timestamp shared by every caller, so a quick second tap anywhere counts
 * as fast.
 */
package com.cydelor.common.utils;

import android.os.SystemClock;

public class ClickUtils {

    private static long lastClick;

    /** True for a click within half a second of the one before, which is then ignored. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < 500;
        // The stamp moves even on a fast click, so taps every 400 ms all count as fast.
        lastClick = now;
        return fast;
    }
}
