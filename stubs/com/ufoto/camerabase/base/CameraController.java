// Stand-in for the camera library's controller (see Camera1Imp): what the camera view asks of the camera device.
package com.ufoto.camerabase.base;

import android.graphics.Point;
import android.graphics.Rect;

import com.cam001.listener.OnPreviewListener;
import com.ufoto.camerabase.options.CameraState;
import com.ufoto.camerabase.options.Facing;
import com.ufoto.camerabase.options.Flash;
import com.ufoto.camerabase.options.SessionType;

public interface CameraController {

    void openCamera(SessionType type);

    void closeCamera();

    void reStartCamera();

    void startPreview();

    void stopPreview();

    void switchCamera();

    boolean isSwitchingCamera();

    void capturePicture();

    void autoFocus();

    void manualFocus(float x, float y);

    boolean needAutoFocusCall();

    void setFocusArea(Rect area);

    boolean isSupportFocusArea();

    boolean isFlashSupport();

    Flash getFlash();

    void setFlash(Flash flash);

    Facing getFacing();

    void setFacing(Facing facing);

    int getCameraId();

    int getCameraOrientation();

    CameraState getCameraState();

    void setCameraState(CameraState state);

    int getPreviewWidth();

    int getPreviewHeight();

    void setPreviewRatio(Point ratio);

    void setDisplayOrientation(int displayOrientation);

    void setDeviceOrientation(int deviceOrientation);

    void setPictureOrientation(int pictureOrientation);

    void setOnPreViewListener(OnPreviewListener listener);
}
