/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EventAgent {

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.d("EventAgent", event + " " + params);
    }
}
