/*
 * Registers saved photos and videos with the media store so the gallery shows them. Before Android
 * 10 the row points at the file where it already lies. From Android 10 the store owns the file, so
 * the bytes are copied into a new row in the same folder and the original is deleted. init only
 * makes sure the gallery folder exists.
 */
package com.cam001.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaStoreUtil {

    /** Makes the gallery folder that saved photos go to. */
    public static void init() {
        PathUtils.getGalleryDir();
    }

    /**
     * Adds a saved JPEG to the media store and returns its content uri; a size of 0 takes the
     * file's, and the location is not recorded. From Android 10 the store keeps its own file in the
     * same folder: the JPEG is copied there and the original removed.
     */
    @SuppressWarnings("deprecation")
    public static Uri insert(String path, long dateTaken, int orientation, long size, Location location,
                             ContentResolver resolver) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        // DATA and SIZE are written only on older versions. From Android 10 the copy path is taken
        // and the size argument is not used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            values.put(MediaStore.Images.ImageColumns.SIZE, size > 0 ? size : file.length());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return insertCopy(file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, resolver);
    }

    /**
     * From Android 10: adds the row to the collection in the file's folder (RELATIVE_PATH), copies the
     * file into the store's own file and removes the original. Photos and videos are added this way.
     */
    public static Uri insertCopy(File file, Uri collection, ContentValues values, ContentResolver resolver) {
        // Gives the folder relative to external storage, so <storage>/DCIM/Selfie/ becomes
        // "DCIM/Selfie/". The trailing slash comes from toURI on an existing directory.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.getExternalStorageDirectory().toURI()
                .relativize(file.getParentFile().toURI()).getPath());
        Uri uri = resolver.insert(collection, values);
        // Both streams close before the original is deleted, so the copy is complete by the time
        // the original goes.
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Removes the half-written row so the store keeps no broken entry, then rethrows as an
            // unchecked exception.
            resolver.delete(uri, null, null);
            throw new IllegalStateException("can't copy " + file + " to the media store", e);
        }
        // Reached only after a full copy. The result of delete is not checked.
        file.delete();
        return uri;
    }
}
