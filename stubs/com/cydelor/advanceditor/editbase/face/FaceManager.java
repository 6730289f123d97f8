/*
 * Face engine stand-in: the face editor under the names the cut-out editor uses. Like the face
 * editor, it finds no face by itself.
 */
package com.cydelor.advanceditor.editbase.face;

import android.graphics.Bitmap;

import com.cydelor.beautyedit.bean.FaceInfo;

public class FaceManager extends FaceEditor {

    public boolean isInitialized() {
        return isInit();
    }

    public void init(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** The first face; null when there is none. */
    public FaceInfo getFaceInfo() {
        FaceInfo[] faces = getResult();
        return faces != null ? faces[0] : null;
    }
}
