/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SaveLogger {

    public static void log(Context context, String event, Map<String, ?> params) {
        Log.d("SaveLogger", event + " " + params);
    }
}
