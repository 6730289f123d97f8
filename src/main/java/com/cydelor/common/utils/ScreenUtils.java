/*
 * Stateless helpers for display metrics, inflation and thread hopping; background work goes to one
 * shared single-thread executor, while main-thread work goes through handlers on the main looper.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen sizes, inflating, and running work off or on the main thread.
 */
public class ScreenUtils {

    /**
     * One thread for all callers, so tasks run one at a time in submission order and a slow task
     * delays every later one.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /**
     * A new Handler on each call, each bound to the main looper.
     */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5, stored
        // as 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Inflates with a parent, not attached, so the layout's own sizes stay in its layout params. */
    public static View inflate(Context context, int layoutId) {
        // An unattached FrameLayout parent lets the root's layout_ attributes become its layout
        // params; attachToRoot false returns the inflated view itself.
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public static void runOnWorkThread(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Already on the main thread, the runnable runs inline and has finished before this
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, int delayMillis) {
        // Always posts, even from the main thread, so the runnable never runs inline.
        mainHandler().postDelayed(runnable, delayMillis);
    }
}
