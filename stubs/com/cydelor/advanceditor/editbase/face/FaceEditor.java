/*
 * Face engine stand-in: the editor's face editor. Its detection (EditBitmap) finds no face, so a
 * face comes only from the points the user marks (setFaceInfo).
 */
package com.cydelor.advanceditor.editbase.face;

import android.graphics.Bitmap;

import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.edit.EditBitmap;

public class FaceEditor {

    private Bitmap bitmap;
    private FaceInfo[] faces;

    public boolean isInit() {
        return bitmap != null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        EditBitmap editBitmap = new EditBitmap(bitmap);
        faces = editBitmap.getFaceInfos();
        editBitmap.release();
    }

    public void setFaceInfo(FaceInfo faceInfo) {
        faces = new FaceInfo[]{faceInfo};
    }

    /** The faces found or marked; null when there is none. */
    public FaceInfo[] getResult() {
        return faces == null || faces.length == 0 ? null : faces;
    }
}
