// Stand-in for the analytics service: logs the event only.
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatApi {

    public static void onEvent(Context context, String category, String event, String value) {
        Log.i("StatApi", category + " " + event + " " + value);
    }

    public static void onEvent(Context context, String event) {
        Log.i("StatApi", event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.i("StatApi", event + " " + params);
    }
}
