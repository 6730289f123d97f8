package com.cam001.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class AppUsageUtils {

    /** The whole display, navigation bar included. */
    public static ScreenSize getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return new ScreenSize(size.x, size.y);
    }
}
