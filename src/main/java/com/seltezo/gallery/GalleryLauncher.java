/*
 * Static entry points into the gallery. Every single-pick overload ends in pickPhotoWithType with
 * type 0 and passes the folder and listener through to Gallery's builder. The collage pick uses
 * type 1 with multi-choice and GalleryMultiActivityExtend, and its listener turns the chosen
 * photos into the collage editor's Intent.
 */
package com.seltezo.gallery;

import android.app.Activity;
import android.content.Intent;

import com.cam001.gallery.Gallery;
import com.cam001.gallery.GalleryActivity;
import com.cam001.gallery.OnResultListener;
import com.cam001.gallery.data.PhotoInfo;
import com.cam001.selfie.route.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ways into the gallery. A folder of null shows the app's gallery folder. A single pick
 * goes to the listener (whose Intent is started) or returns as the result's data uri.
 */
public class GalleryLauncher {

    public static void open(Activity activity, int requestCode) {
        open(activity, null, requestCode);
    }

    public static void open(Activity activity, String folder, int requestCode) {
        open(activity, folder, requestCode, null);
    }

    public static void open(Activity activity, String folder, int requestCode, OnResultListener listener) {
        pickPhotoWithType(activity, folder, requestCode, listener, 0);
    }

    /**
     * Only another name for the four-argument open.
     */
    public static void pickPhoto(Activity activity, String folder, int requestCode, OnResultListener listener) {
        open(activity, folder, requestCode, listener);
    }

    public static void pickPhotoWithType(Activity activity, String folder, int requestCode, OnResultListener listener, int type) {
        // The builder is used once and configured before exec. The requestCode is passed on, so
        // the result comes back to this activity's onActivityResult under that code.
        Gallery.build(type).folder(folder).listen(listener).exec(activity, requestCode, GalleryActivity.class);
    }

    /** Up to nine photos for a collage, handed to the collage editor (route "collageedit") as "key_photos". */
    public static void pickCollagePhotos(final Activity activity, int requestCode) {
        // The result is cast unchecked to List<PhotoInfo>, which is what the multi screen returns.
        // It is copied into an ArrayList because putParcelableArrayListExtra accepts only
        // ArrayList.
        Gallery.build(1).multiChoice().listen(new OnResultListener() {
            @Override
            public Intent onResultAttached(Object result) {
                return Router.getInstance().build("collageedit")
                        .putParcelableArrayListExtra("key_photos", new ArrayList<>((List<PhotoInfo>) result)).getIntent(activity);
            }
        }).exec(activity, requestCode, GalleryMultiActivityExtend.class);
    }
}
