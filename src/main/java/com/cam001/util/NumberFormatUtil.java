/*
 * Shortens counts for display to one decimal place with a K or M suffix.
 */
package com.cam001.util;

import java.util.Locale;

public class NumberFormatUtil {

    /**
     * 999 stays as is, 1234 gives 1.2K, 2500000 gives 2.5M.
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Locale.US keeps the decimal point a dot. Example: 1234 / 1000f = 1.234, which rounds
            // to 1.2.
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }
}
