/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdTracker {

    private static final String TAG = "AdTracker";

    /** The source name that events give for a product category. */
    public static String getSource(int category) {
        return "category_" + category;
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        Log.d(TAG, event + " {" + key + "=" + value + "}");
    }
}
