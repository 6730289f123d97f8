/*
 * Builder that collects the folder, the most and the least photos to pick, and a result listener,
 * then starts the given gallery screen with the first three as extras. The listener goes through
 * the static field, which exec overwrites and GalleryActivity.finishPick takes and clears, so only
 * the latest pick has a listener.
 */
package com.cam001.gallery;

import android.app.Activity;
import android.content.Intent;

import com.cam001.selfie.AppSettings;

/**
 * Opens a gallery screen for a pick: Gallery.build(type).multiChoice().listen(listener).exec(activity,
 * requestCode, screen). The listener hears the pick; without one it returns as the activity result.
 */
public class Gallery {
    public static final String EXTRA_FOLDER = "gallery_folder";
    public static final String EXTRA_MAX = "gallery_max";
    public static final String EXTRA_MIN = "gallery_min";

    /** The running pick's listener (a caller's anonymous class can't travel in an Intent). */
    static OnResultListener listener;

    /**
     * Read from AppSettings when the builder is made, so AppSettings must be initialised first.
     */
    private String folder = AppSettings.getInstance().getGalleryFolder();
    private int max = 1;
    private int min = 1;
    private OnResultListener resultListener;

    /**
     * @param type the caller's feature; every type shows the same screen
     */
    public static Gallery build(int type) {
        return new Gallery();
    }

    /** The folder whose photos are shown; null keeps the app's gallery folder. */
    public Gallery folder(String folder) {
        if (folder != null) {
            this.folder = folder;
        }
        return this;
    }

    public Gallery multiChoice() {
        max = 9;
        return this;
    }

    /** A multi pick of at most limit and at least min photos. */
    public Gallery multiLimitNumber(int limit, int min) {
        this.max = limit;
        this.min = min;
        return this;
    }

    /**
     * Only lowers the limit: after multiChoice, multiMaxNumber(4) gives 4, but on a single pick
     * max stays 1.
     */
    public Gallery multiMaxNumber(int most) {
        max = Math.min(max, most);
        return this;
    }

    public Gallery listen(OnResultListener listener) {
        resultListener = listener;
        return this;
    }

    public void exec(Activity activity, int requestCode, Class<? extends Activity> screen) {
        // Stored before the screen starts, so the gallery finds it when the pick ends.
        listener = resultListener;
        activity.startActivityForResult(new Intent(activity, screen).putExtra(EXTRA_FOLDER, folder)
                .putExtra(EXTRA_MAX, max).putExtra(EXTRA_MIN, min), requestCode);
    }
}
