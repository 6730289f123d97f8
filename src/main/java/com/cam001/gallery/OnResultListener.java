/*
 * Called once per pick from GalleryActivity.finishPick, on the main thread, just before the
 * gallery finishes.
 */
package com.cam001.gallery;

import android.content.Intent;

/**
 * Hears a gallery pick (a PhotoInfo, or a List of them for a multi pick) and gives the Intent the
 * gallery starts next, or null to return the pick as the activity result.
 */
public interface OnResultListener {
    Intent onResultAttached(Object result);
}
