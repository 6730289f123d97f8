/*
 * Ads stand-in: no ad service here; starting it is logged and no ad is shown.
 */
package com.cam001.ads;

import android.content.Context;
import android.util.Log;

public class AdsManager {

    public static void start(Context context, String adUnitId) {
        Log.d("AdsManager", "no ads for " + adUnitId);
    }
}
