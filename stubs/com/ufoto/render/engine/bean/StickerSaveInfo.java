// Stand-in for the sticker SDK's save info: the preview's face and sticker state at the last capture,
// scaled to a picture's size on the way out.
package com.ufoto.render.engine.bean;

import android.graphics.Point;
import android.graphics.RectF;

public class StickerSaveInfo {

    public int rotation;
    public int previewRotation;
    public RectF faceRect;
    public float[][] marks;
    public float[][] marks66;
    public float[][] marks3D;
    public float[][] trans;
    public float[][] eulerAngel;
    public String currentStickerRes;
    public int[][] currentShow;
    public int pictureWidth;
    public int pictureHeight;

    public void setPictureSize(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    public Point getConvertPictureSize(float scale) {
        return new Point((int) (pictureWidth * scale), (int) (pictureHeight * scale));
    }

    public float[][] getConvertMarks(float scale) {
        return convert(marks, scale);
    }

    public float[][] getConvert66Marks(float scale) {
        return convert(marks66, scale);
    }

    public float[][] getConvert3DMarks(float scale) {
        return convert(marks3D, scale);
    }

    public float[][] getConvertTrans(float scale) {
        return convert(trans, scale);
    }

    private static float[][] convert(float[][] points, float scale) {
        if (points == null) {
            return null;
        }
        float[][] result = new float[points.length][];
        for (int i = 0; i < points.length; i++) {
            result[i] = new float[points[i].length];
            for (int j = 0; j < points[i].length; j++) {
                result[i][j] = points[i][j] * scale;
            }
        }
        return result;
    }

    public int[][] getCurrentShow() {
        return currentShow;
    }

    public String getCurrentStickerRes() {
        return currentStickerRes;
    }

    public float[][] getEulerAngel() {
        return eulerAngel;
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    public float getImageScale() {
        return 1f;
    }

    public int getPreviewRotation() {
        return previewRotation;
    }

    public int getRotation() {
        return rotation;
    }
}
