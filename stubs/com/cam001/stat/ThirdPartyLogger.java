/*
 * Analytics stand-in: no analytics service here; events are only logged.
 */
package com.cam001.stat;

import android.content.Context;
import android.util.Log;

public class ThirdPartyLogger {

    public static void log(Context context, String event) {
        Log.d("ThirdPartyLogger", event);
    }
}
