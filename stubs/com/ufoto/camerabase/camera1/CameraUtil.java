// Stand-in for the camera library's Camera1 helpers: camera ids, rotations and the recording path.
package com.ufoto.camerabase.camera1;

import android.content.Context;
import android.hardware.Camera;

import com.ufoto.camerabase.options.Facing;

import java.io.File;

public class CameraUtil {

    /** The front camera's id, or 0. */
    public static int getDefaultCameraId() {
        int id = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return id < 0 ? 0 : id;
    }

    /** The id of the first camera with that facing, or -1. */
    public static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** The rotation that shows the camera's image upright on a display turned by displayOrientation. */
    public static int getDisplayRotation(Facing facing, int cameraOrientation, int displayOrientation) {
        if (facing == Facing.FRONT) {
            return (360 - (cameraOrientation + displayOrientation) % 360) % 360;
        }
        return (cameraOrientation - displayOrientation + 360) % 360;
    }

    /** The rotation that makes a picture upright when the device is turned by deviceOrientation. */
    public static int getPictureRotation(int cameraId, int deviceOrientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - deviceOrientation + 360) % 360;
        }
        return (info.orientation + deviceOrientation) % 360;
    }

    /** A new file path for a recording, in the app's cache. */
    public static String getVideoPath(Context context) {
        File dir = new File(context.getCacheDir(), "video");
        dir.mkdirs();
        return new File(dir, "VID_" + System.nanoTime() + ".mp4").getPath();
    }
}
