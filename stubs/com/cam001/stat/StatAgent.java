/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.app.Activity;
import android.util.Log;

public class StatAgent {

    public static void onEvent(Activity activity, String event) {
        Log.d("StatAgent", event);
    }
}
