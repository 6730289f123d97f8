// Stand-in for the camera library's facings, valued as android.hardware.Camera.CameraInfo's.
package com.ufoto.camerabase.options;

public enum Facing {
    BACK(0),
    FRONT(1);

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
