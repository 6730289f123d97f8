/*
 * Singleton that samples the device's used memory through the activity manager and reports it to
 * one listener on the main thread. start posts a task that reports at once and reposts itself
 * every PERIOD_MILLIS, stop removes that task, and release also drops the listener. It reads the
 * application context from AppSettings, so AppSettings must be initialised first.
 */
package com.cam001.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cam001.selfie.AppSettings;

/** Tells its listener how full the device's memory is (percent used), every few seconds while started. */
public class MemoryMonitor {

    private static final int PERIOD_MILLIS = 3000;
    private static MemoryMonitor instance;
    private Handler handler;
    private Listener listener;

    public interface Listener {
        void onMemoryChanged(int percent);
    }

    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    public static synchronized MemoryMonitor getInstance() {
        if (instance == null) {
            instance = new MemoryMonitor();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getMemoryPercent() {
        ActivityManager manager = (ActivityManager) AppSettings.getInstance().appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Used share in whole percent, rounded down in long arithmetic: 4,000,000,000 total and
        // 1,000,000,000 free bytes give 3,000,000,000 * 100 / 4,000,000,000 = 75; a zero total
        // gives 0 instead of dividing by zero.
        return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /** After a clean: the listener hears the memory now. */
    public void markCleaned() {
        report();
    }

    private void report() {
        if (listener != null) {
            listener.onMemoryChanged(getMemoryPercent());
        }
    }

    public void start() {
        // Stopping first keeps a second start from running two sample loops.
        stop();
        handler = new Handler(Looper.getMainLooper());
        handler.post(sample);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(sample);
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
