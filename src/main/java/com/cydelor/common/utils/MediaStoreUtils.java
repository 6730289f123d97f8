/*
 * Registers a saved video with the media store, filling ContentValues from the file on disk (its
 * name as title and display name, its length as size, always video/mp4) plus the optional duration
 * and location.
 */
package com.cydelor.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.os.Build;
import android.provider.MediaStore;

import com.cam001.util.MediaStoreUtil;

import java.io.File;

public class MediaStoreUtils {

    /** Adds a saved video to the gallery's media store; from Android 10 as MediaStoreUtil.insert adds photos. */
    public static void insertVideo(String path, long dateTaken, int orientation, long duration, Location location,
                                   ContentResolver resolver) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        // File.length gives 0 when the file does not exist, so the size is then recorded as 0.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        // A zero or negative duration is left out, so the column stays unset.
        if (duration > 0) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        if (location != null) {
            values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
        }
        // Below Android 10 the row points at the file through its absolute path in DATA and is
        // inserted directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DATA, path);
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // From Android 10 the DATA path is not set; the file, uri and values go to
            // MediaStoreUtil.insertCopy instead.
            MediaStoreUtil.insertCopy(file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, resolver);
        }
    }
}
