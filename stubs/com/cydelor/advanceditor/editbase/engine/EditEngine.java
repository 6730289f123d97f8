/*
 * Editing engine stand-in: the native engine applies the effects; this one applies none and
 * returns the image it is given.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.graphics.Bitmap;

public class EditEngine {

    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }
}
