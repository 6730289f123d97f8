/*
 * Face engine stand-in: the native engine's image for face detection. There is no detector here,
 * so it finds no face.
 */
package com.cydelor.beautyedit.edit;

import android.graphics.Bitmap;

import com.cydelor.beautyedit.bean.FaceInfo;

public class EditBitmap {

    private Bitmap bitmap;

    public EditBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public FaceInfo[] getFaceInfos() {
        return new FaceInfo[0];
    }

    public void release() {
        bitmap = null;
    }
}
