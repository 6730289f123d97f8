/*
 * Works out how far the camera image must be turned to appear upright on the current display.
 */
package com.cam001.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.WindowManager;

public class CameraOrientationUtils {

    /** How far the display is turned, in degrees. */
    public static int getDisplayOrientation(Context context) {
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
    }

    /** How far the camera's image is turned from the display. */
    public static int getCameraOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int display = getDisplayOrientation(context);
        // The front camera's image is mirrored, so the display rotation is added to its
        // orientation; for a back camera it is subtracted. Example: a back camera at 90 with the
        // display at 90 gives (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + display) % 360;
        }
        return (info.orientation - display + 360) % 360;
    }
}
