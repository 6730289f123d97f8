/*
 * Two heap thresholds, 128 MiB for a medium device and 256 MiB for a high one, so every high
 * device also counts as medium.
 */
package com.cydelor.advanceditor.editbase.util;

/** The device's class by the heap an app may use: the editors size their images by it. */
public class DeviceUtils {

    public static boolean isMediumDevice() {
        return Runtime.getRuntime().maxMemory() >= 128L * 1024 * 1024;
    }

    public static boolean isHighDevice() {
        return Runtime.getRuntime().maxMemory() >= 256L * 1024 * 1024;
    }
}
