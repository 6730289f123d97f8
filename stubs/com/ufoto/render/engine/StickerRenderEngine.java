// Stand-in for the sticker engine that renders a saved picture again with the preview's effects. The
// plain renderer runs none (CameraFilterView.getEngine() is null): this is only what is asked of it.
package com.ufoto.render.engine;

import android.graphics.RectF;

import com.ufoto.render.engine.listener.StickerLoadListener;

public interface StickerRenderEngine {

    int[][] getCurrentShow();

    int getPictureWidth();

    int getPictureHeight();

    void setBeauty(float beauty);

    void setBlur(float blur);

    void setBrightness(float brightness);

    void setCurrentShow(int[][] show);

    void setFaceInfo(Object face, int width, int height, float[][] marks, float[][] eulerAngles,
                     float[][] marks66, float[][] marks3D, float[][] trans, float scale, int flags);

    void setFaceRect(RectF rect);

    void setFacialShapeStrength(float strength);

    void setFilter(String filter, int option);

    void setFilterStrength(float strength);

    void setMirror(boolean mirror);

    void setParticles(String particles);

    void setPictureSize(int width, int height);

    void setPreviewRotation(int rotation);

    void setRotation(int rotation, boolean mirror);

    void setSaveMode(boolean saveMode);

    void setSticker(String stickerRes, StickerLoadListener listener);

    void setStickerRotation(int rotation);

    void setVignette(float vignette);
}
