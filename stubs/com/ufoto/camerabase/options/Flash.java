// Stand-in for the camera library's flash modes, valued as android.hardware.Camera.Parameters' modes.
package com.ufoto.camerabase.options;

import android.hardware.Camera;

public enum Flash {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    ON(Camera.Parameters.FLASH_MODE_ON),
    AUTO(Camera.Parameters.FLASH_MODE_AUTO),
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    private final String value;

    Flash(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    public static Flash fromValue(String value) {
        for (Flash flash : values()) {
            if (flash.value.equals(value)) {
                return flash;
            }
        }
        return OFF;
    }
}
