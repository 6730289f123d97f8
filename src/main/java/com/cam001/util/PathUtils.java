package com.cam001.util;

import android.os.Environment;

import java.io.File;

/** Where photos and videos are saved: the app's folder in the gallery (DCIM). */
public class PathUtils {

    public static String getVideoSavePath(long time) {
        return new File(getGalleryDir(), "VID_" + time + ".mp4").getPath();
    }

    public static String getPhotoSavePath(long time) {
        return new File(getGalleryDir(), "IMG_" + time + ".jpg").getPath();
    }

    private static File getGalleryDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Selfie");
        dir.mkdirs();
        return dir;
    }
}
