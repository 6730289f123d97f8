// Stand-in for the analytics service: logs the event only.
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

public class StatApi {

    public static void onEvent(Context context, String category, String event, String value) {
        Log.i("StatApi", category + " " + event + " " + value);
    }
}
