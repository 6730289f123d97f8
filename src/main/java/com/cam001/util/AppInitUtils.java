/*
 * Gathers startup helpers: network and package checks, a one-time request to pin a gallery
 * shortcut, a background refresh of the service config, and the day mark that the rate dialog's
 * daily limit reads. The shortcut flag is kept in AppSettings and the rate mark in the given
 * preferences, so both hold across launches.
 */
package com.cam001.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.cam001.selfie.AppSettings;
import com.cydelor.service.config.ServiceConfigManager;
import com.cydelor.share.util.NetworkUtil;
import com.task.BackgroundExecutor;

public class AppInitUtils {

    public static boolean isNetworkAvailable(Activity activity) {
        return NetworkUtil.isConnected(activity);
    }

    public static boolean isAppInstalled(Activity activity, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // Only whether the call succeeds matters; the info itself is discarded.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the launcher once for the gallery shortcut: the home screen started with
     * "is_from_shortcut" opens the gallery.
     */
    public static void checkShortcut(Activity activity) {
        AppSettings settings = AppSettings.getInstance();
        // Returns early if the user was already asked or if the launcher can't pin shortcuts. In
        // the second case the flag stays unset, so the check runs again on later calls.
        if (settings.getBoolean("sp_key_shortcut_asked", false)
                || !ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return;
        }
        // Targets the calling activity's own class, so the shortcut relaunches the same screen
        // with the extra set.
        Intent intent = new Intent(activity, activity.getClass()).setAction(Intent.ACTION_MAIN)
                .putExtra("is_from_shortcut", true);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "gallery")
                .setShortLabel(activity.getString(com.cam001.selfie.R.string.mainact_str_edit))
                .setIcon(IconCompat.createWithResource(activity, com.cam001.selfie.R.drawable.icon_home_page_edit))
                .setIntent(intent).build();
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
        // Set right after the request, whether or not the user accepts, so the prompt appears at
        // most once.
        settings.putBoolean("sp_key_shortcut_asked", true);
    }

    /** Fetches the service config (and its home buttons) off the main thread. */
    public static void initServices(final Context context) {
        // update runs on the executor's thread. This method returns at once and gives no signal
        // when the update finishes.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ServiceConfigManager.getInstance().update(context);
            }
        });
    }

    /** Records the day the rate dialog was shown; AppUsageUtils.canShowRate reads it. */
    public static void markRateShown(SharedPreferences prefs) {
        // The day stored is today(), the same whole-day number that canShowRate compares against.
        prefs.edit().putLong("rate_shown_day", AppUsageUtils.today()).apply();
    }
}
