/*
 * Analytics stand-in: the analytics service is not here; an event is only logged.
 */
package com.cam001.analytics;

import android.content.Context;
import android.util.Log;

public class ParamEventTracker {

    public static void onEvent(Context context, String event, String key, String value) {
        Log.i("ParamEventTracker", event + " " + key + "=" + value);
    }
}
