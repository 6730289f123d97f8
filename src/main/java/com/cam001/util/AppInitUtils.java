package com.cam001.util;

import android.app.Activity;

import com.cydelor.share.util.NetworkUtil;

public class AppInitUtils {

    public static boolean isNetworkAvailable(Activity activity) {
        return NetworkUtil.isConnected(activity);
    }
}
