// Stand-in for the camera library's flash modes, valued as android.hardware.Camera.Parameters' modes.
package com.ufoto.camerabase.options;

public enum Flash {
    OFF("off"),
    ON("on"),
    AUTO("auto"),
    TORCH("torch");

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
