// Stand-in for the camera library's size settings: the short sides Camera1Imp picks its sizes by.
package com.ufoto.camerabase.config;

public class CameraSizeConfig {

    private static final CameraSizeConfig instance = new CameraSizeConfig();

    private int pictureSize;
    private int previewSize;

    public static CameraSizeConfig getInstance() {
        return instance;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
    }

    public int getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(int previewSize) {
        this.previewSize = previewSize;
    }
}
