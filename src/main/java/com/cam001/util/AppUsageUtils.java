/*
 * Answers whether an activity can still be used and how big the screen is, and keeps the rate
 * dialog's usage counters. Launch counts live in a private preferences file and are keyed by day
 * numbers from today(). The share count lives only in memory and starts from zero in each process.
 */
package com.cam001.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.WindowManager;

import com.cam001.selfie.AppSettings;

public class AppUsageUtils {

    public static boolean DEBUG = false;

    /** The rate dialog's counters: launches in the last seven days, shares, how often it was shown. */
    private static final String RATE_PREFS = "likeapp20151130";
    /**
     * Milliseconds per day, so today() counts whole days since the epoch.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static int shareCount;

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

    static long today() {
        // Integer division drops the time of day, so the number changes at UTC midnight, not at
        // local midnight.
        return System.currentTimeMillis() / DAY;
    }

    /** Counts this launch among the launches of the last seven days. */
    public static void initUsage() {
        SharedPreferences prefs = AppSettings.getInstance().appContext.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE);
        long start = prefs.getLong("launchWindowStart", 0L);
        int count = prefs.getInt("launchCountIn7days", 0) + 1;
        // On the first launch start is 0, so the gap is large and the window begins today with a
        // count of 1. With a window that starts on day 100, launches on days 100 to 106 add up,
        // and the first launch on day 107 or later restarts the count at 1.
        if (today() - start >= 7) {
            start = today();
            count = 1;
        }
        prefs.edit().putLong("launchWindowStart", start).putInt("launchCountIn7days", count).apply();
    }

    /** Shares made since the app started. */
    public static int getShareCount() {
        return shareCount;
    }

    public static void addShare() {
        // Kept in memory only, so the count is lost when the process ends.
        shareCount++;
    }

    /** The rate dialog shows at most once a day. */
    public static boolean canShowRate(Context context) {
        // The default of -1 never equals a real day, so the dialog may show until markRateShown
        // stores today's number.
        return context.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE).getLong("rate_shown_day", -1L) != today();
    }
}
