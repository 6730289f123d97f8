// Stand-in for the camera library's facings, valued as android.hardware.Camera.CameraInfo's.
package com.ufoto.camerabase.options;

import android.hardware.Camera;

public enum Facing {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int value;

    Facing(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Facing fromValue(int value) {
        return value == FRONT.value ? FRONT : BACK;
    }
}
