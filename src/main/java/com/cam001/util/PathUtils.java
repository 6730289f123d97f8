/*
 * Builds save paths under the gallery folder and turns uris back into file paths. Every path
 * request calls getGalleryDir, which creates the folder first.
 */
package com.cam001.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cam001.selfie.AppSettings;

import java.io.File;

/** Where photos and videos are saved: the app's folder in the gallery (DCIM). */
public class PathUtils {

    public static String getVideoSavePath(long time) {
        // The name uses the raw millisecond time, unlike the formatted name from FileNameUtils.
        return new File(getGalleryDir(), "VID_" + time + ".mp4").getPath();
    }

    public static String getPhotoSavePath(long time) {
        return new File(getGalleryDir(), "IMG_" + time + ".jpg").getPath();
    }

    /** The app's gallery folder (made when missing). */
    static File getGalleryDir() {
        File dir = new File(AppSettings.getInstance().getGalleryFolder(), "Selfie");
        // mkdirs does nothing when the folder already exists, and its result is ignored.
        dir.mkdirs();
        return dir;
    }

    /**
     * The file path of a file or media store uri; null when the provider gives none.
     */
    @SuppressWarnings("deprecation")
    public static String getPath(Activity activity, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // For other schemes the DATA column is queried. If the provider has no row the cursor is
        // empty, so the result is null.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally, so it is also closed when getString throws.
            cursor.close();
        }
    }
}
