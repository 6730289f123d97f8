/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ClickLogger {

    public static void log(Context context, String event) {
        Log.d("ClickLogger", event);
    }

    public static void logParams(Context context, String event, Map<String, String> params) {
        Log.d("ClickLogger", event + " " + params);
    }
}
