// Stand-in for the sticker SDK's manager: keeps the preview's face and sticker state at a capture in
// its save info. The plain renderer draws no stickers or face shaping, so those settings are dropped.
package com.cydelor.stickersdk.sticker;

import android.graphics.RectF;

import com.ufoto.render.engine.bean.StickerSaveInfo;

public class CameraStickerManager {

    private static final CameraStickerManager instance = new CameraStickerManager();

    private final StickerSaveInfo saveInfo = new StickerSaveInfo();

    public static CameraStickerManager getInstance() {
        return instance;
    }

    public StickerSaveInfo getSaveInfo() {
        return saveInfo;
    }

    public void set3DInfo(float[][] marks3D, float[][] coords, float[][] depth, float[] eulerAngle) {
        saveInfo.marks3D = marks3D;
        saveInfo.marks66 = coords;
        saveInfo.trans = depth;
    }

    public void setRotation(int rotation) {
        saveInfo.rotation = rotation;
    }

    public void setPreviewRotation(int rotation) {
        saveInfo.previewRotation = rotation;
    }

    public void setFaceRect(RectF rect) {
        saveInfo.faceRect = rect;
    }

    public void setMarks(float[][] marks) {
        saveInfo.marks = marks;
    }

    public void setEulerAngel(float[][] eulerAngel) {
        saveInfo.eulerAngel = eulerAngel;
    }

    public void setCurrentStickerRes(String stickerRes) {
        saveInfo.currentStickerRes = stickerRes;
    }

    public void setCurrentShow(int[][] show) {
        saveInfo.currentShow = show;
    }

    public void setAspect(float aspect) {
    }

    public void setIsPreviewMirror(boolean mirror) {
    }

    public void setIsSaveMirror(boolean mirror) {
    }

    public void setIsFrontCamera(boolean front) {
    }

    public void setPreViewSize(int width, int height) {
    }

    public void setPicOrientation(int orientation) {
    }

    public void setFacialShapeLevel(int level) {
    }

    public void setSlimFaceStrength(float strength) {
    }

    public void setEnlargeEyeStrength(float strength) {
    }
}
