/*
 * Thin helpers over Bitmap: decoding through the editor's BitmapUtils, compressing to a byte
 * array, and recycling without recycling twice.
 */
package com.cam001.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cydelor.advanceditor.editbase.util.BitmapUtils;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Decodes the file at a power-of-two scale that fits within maxWidth x maxHeight; null when it
     * is not an image.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        return BitmapUtils.decodeFile(path, maxWidth, maxHeight);
    }

    /** The image at the uri (file or content), decoded like decodeFile; null when it can't be read. */
    public static Bitmap decodeUri(Uri uri, Activity activity, int maxWidth, int maxHeight) {
        // A null uri returns null at once, without reaching BitmapUtils.
        return uri == null ? null : BitmapUtils.decodeUri(uri, activity, maxWidth, maxHeight);
    }

    public static byte[] toByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole encoded image is held in memory. quality is passed to compress, and formats
        // such as PNG ignore it.
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    public static void recycle(Bitmap bitmap) {
        // Skips null bitmaps and ones already recycled, so it may be called more than once on the
        // same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
