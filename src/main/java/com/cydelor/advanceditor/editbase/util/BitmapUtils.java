/*
 * Decodes images from a file path or a content uri in two passes: first only the size, then the
 * pixels. The pixels are subsampled by a power of two, chosen by sampleSize, so that neither side
 * exceeds the given maximum.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /** Decodes an image file at most maxWidth by maxHeight (halving); null when it can't. */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes an image that a content uri gives, the same way; null when it can't. */
    public static Bitmap decodeUri(Uri uri, Activity activity, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it, so the second decode
            // needs a fresh one.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Doubles the sample until both sides fit. A 4000x3000 image with a 1080x1080 limit goes 1, 2,
     * 4 and decodes at 1000x750.
     */
    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sample = 1;
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
