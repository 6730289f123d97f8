/*
 * Holds one bitmap in a static field shared across the whole process.
 */
package com.seltezo.selfie.editor.advance;

import android.graphics.Bitmap;

/** The cut-out that CutActivity hands to the cut-out editor. */
public class EditorCache {

    public static Bitmap cachedBitmap;
}
