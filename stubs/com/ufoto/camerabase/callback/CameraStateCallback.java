// Stand-in for the camera library's state callback: what the camera device reports to the view.
package com.ufoto.camerabase.callback;

import android.graphics.PointF;

public interface CameraStateCallback {

    void onCameraOpened();

    void onCameraClosed();

    void onPreviewSizeChanged(int width, int height);

    void onCameraOrientationChanged(int cameraOrientation);

    void onFocusPoint(PointF point);

    void onFocusComplete();
}
