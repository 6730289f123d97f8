/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class EventMapTracker {

    public static void onEvent(Context context, String event, HashMap<String, String> params) {
        Log.d("EventMapTracker", event + " " + params);
    }
}
