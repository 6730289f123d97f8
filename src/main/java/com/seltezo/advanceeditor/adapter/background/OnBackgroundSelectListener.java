/*
 * Receives the background bitmap the user chose and its list position.
 */
package com.seltezo.advanceeditor.adapter.background;

import android.graphics.Bitmap;

public interface OnBackgroundSelectListener {
    void onBackgroundSelected(Bitmap selectedBitmap, int position);
}
