// Stand-in for the media library's screen size.
package com.cydelor.mediabridgelib.util;

import android.content.res.Resources;

public class ScreenSizeUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
