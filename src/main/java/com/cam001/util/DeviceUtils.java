/*
 * Gives the screen width in pixels without needing a context.
 */
package com.cam001.util;

import android.content.res.Resources;

public class DeviceUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
