/*
 * Thin wrapper over ImageLoader.loadAsync, so the returned thread can be joined and any dialog
 * closes after onFinished returns. UI work inside onFinished must be posted to the UI thread.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;

/**
 * Gets the segmentation model ready on a worker thread, then calls back there. The engine here
 * needs no model file, so it is ready at once.
 */
public class ModelLoader {

    public interface Callback {
        void onFinished();
    }

    public static Thread start(Activity activity, String title, String message, Callback callback) {
        return ImageLoader.loadAsync(activity, title, message, callback::onFinished);
    }
}
