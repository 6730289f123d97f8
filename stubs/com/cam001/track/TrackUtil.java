// Stand-in for the analytics service: logs the event only.
package com.cam001.track;

import android.content.Context;
import android.util.Log;

public class TrackUtil {

    public static void onEvent(Context context, String event) {
        Log.i("TrackUtil", event);
    }
}
