/*
 * Decides whether a paid resource may be used, based on the subscription flag alone.
 */
package com.cam001.util;

import android.app.Activity;

import com.cam001.selfie.AppSettings;

public class ResourceChecker {

    /**
     * Whether a paid resource may be used: the subscription unlocks every one.
     */
    public static boolean isUnlocked(Activity activity, String resourceName) {
        return AppSettings.getInstance().isVip();
    }
}
