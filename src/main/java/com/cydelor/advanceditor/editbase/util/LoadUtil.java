/*
 * Adapts a LoadTask to ImageLoader.LoadCallback with a method reference. The threading, the dialog
 * and the returned thread all come from ImageLoader.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;

/** Loads the cut-out editor's image on a worker thread, as ImageLoader does. */
public class LoadUtil {

    public interface LoadTask {
        void load();
    }

    public static Thread startLoad(Activity activity, String title, String message, LoadTask task) {
        return ImageLoader.loadAsync(activity, title, message, task::load);
    }
}
