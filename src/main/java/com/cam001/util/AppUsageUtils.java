package com.cam001.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class AppUsageUtils {

    public static boolean DEBUG = false;

    /**
     * True for an activity that is neither finishing nor destroyed.
     */
    public static boolean isAvailable(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Billing shows its purchase flow over an activity, so it needs an available one.
     */
    public static boolean isBillingAvailable(Context context) {
        return isAvailable(context);
    }

    /** The whole display, navigation bar included. */
    public static ScreenSize getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return new ScreenSize(size.x, size.y);
    }
}
