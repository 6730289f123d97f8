/*
 * Snaps a raw sensor angle to a right angle, with hysteresis so a jitter near a boundary keeps the
 * previous value. For example, 330 moves past 0 to 375 / 90 = 4, and 4 × 90 = 360, which wraps to
 * 0.
 */
package com.seltezo.util;

import android.view.OrientationEventListener;

public class OrientationUtils {

    private static final int HYSTERESIS = 5;

    /** The orientation rounded to 0, 90, 180 or 270; it leaves previous only past 45 degrees and a margin. */
    public static int roundOrientation(int orientation, int previous) {
        boolean change = previous == OrientationEventListener.ORIENTATION_UNKNOWN;
        if (!change) {
            int distance = Math.abs(orientation - previous);
            // The distance takes the shorter way around the circle, so 350 against 0 counts as 10,
            // not 350.
            distance = Math.min(distance, 360 - distance);
            change = distance >= 45 + HYSTERESIS;
        }
        return change ? ((orientation + 45) / 90 * 90) % 360 : previous;
    }
}
