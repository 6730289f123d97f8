/*
 * Thread helpers for the editors: a join that keeps the interrupt status, and a runner that shows
 * a progress dialog while a task runs on a worker thread.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class TaskUtils {

    public static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the flag that InterruptedException clears, so code after join can still see
            // the interrupt. The join then returns without waiting further.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the task on a worker thread behind a progress dialog, which the handler closes after.
     */
    @SuppressWarnings("deprecation")
    public static void runWithProgress(Activity activity, String title, String message, final Runnable task,
                                       final Handler handler) {
        // show must run on the UI thread, and the handler must post to that thread for dismiss to
        // be valid.
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }, "EditorTask").start();
    }
}
