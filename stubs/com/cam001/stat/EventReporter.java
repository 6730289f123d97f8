/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EventReporter {

    public static void onEvent(Context context, String event) {
        Log.d("EventReporter", event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.d("EventReporter", event + " " + params);
    }

    public static void onEvent(Context context, String event, String key, Object value) {
        Log.d("EventReporter", event + " {" + key + "=" + value + "}");
    }

    public static void report(Context context, String event, String key, String value) {
        Log.d("EventReporter", event + " {" + key + "=" + value + "}");
    }
}
