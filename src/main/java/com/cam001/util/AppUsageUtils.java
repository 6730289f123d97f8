package com.cam001.util;

import android.app.Activity;
import android.content.Context;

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
}
