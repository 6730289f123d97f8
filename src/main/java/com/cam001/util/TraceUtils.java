package com.cam001.util;

import android.util.Log;

public class TraceUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
