/*
 * Runs a loading callback on a new named worker thread and returns that thread so callers can join
 * it. It can also show an indeterminate progress dialog, which is dismissed on the UI thread once
 * the callback returns.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class ImageLoader {

    public interface LoadCallback {
        void onLoad();
    }

    /**
     * Runs the callback's loading on a worker thread, behind a progress dialog when a title is given.
     */
    @SuppressWarnings("deprecation")
    public static Thread loadAsync(final Activity activity, String title, String message, final LoadCallback callback) {
        // ProgressDialog.show creates a window, so with a title this must be called on the UI
        // thread. With a null title the message is ignored.
        final Dialog progress = title != null ? ProgressDialog.show(activity, title, message, true) : null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onLoad();
                if (progress != null) {
                    // The dialog belongs to the UI thread, so it is dismissed there rather than
                    // from the worker.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }
            }
        }, "EditorImageLoad");
        thread.start();
        return thread;
    }
}
