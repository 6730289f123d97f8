/*
 * Reads the device's ANDROID_ID string from the secure system settings through the context's
 * content resolver.
 */
package com.cam001.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
