/*
 * Saves a bitmap as a quality-95 JPEG and turns any write failure into an unchecked exception.
 */
package com.cam001.gles;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ShaderUtil {

    /**
     * Writes the bitmap to the path as a JPEG; throws when it can't be written.
     */
    public static void compressBitmapToJpeg(Bitmap bitmap, String path) {
        // The stream is closed in every case; a path that can't be opened also ends in the
        // IllegalStateException.
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("JPEG compression failed");
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + path, e);
        }
    }
}
