/*
 * Reads and writes booleans in the prefs_writer preferences file, and ints in any named
 * preferences file.
 */
package com.cam001.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Small flags kept across launches. */
public class PrefsWriter {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs_writer", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value or defValue as a boxed Boolean, which auto-unboxes at the call
     * site.
     */
    public static Boolean get(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** An int in the named preferences file. */
    public static void put(Context context, String file, String key, Integer value) {
        // value is unboxed here, so a null Integer throws NullPointerException.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
