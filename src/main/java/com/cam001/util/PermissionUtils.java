/*
 * Checks and requests the camera and storage permissions. missing() filters PERMISSIONS down to
 * those not yet granted. The startup request asks only for those, under request code 100, while
 * the storage-only request uses code 10, so the activity's permission result callback can tell
 * them apart.
 */
package com.cam001.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** What the app needs from the start: the camera and the photo storage. */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Keeps the order of PERMISSIONS. An empty array means everything is granted.
     */
    private static String[] missing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public static boolean shouldRequestPermission(Activity activity) {
        return missing(activity).length > 0;
    }

    public static void requestPermissions(Activity activity) {
        String[] missing = missing(activity);
        // Nothing is requested when every permission is granted, so no callback arrives in that
        // case.
        if (missing.length > 0) {
            requestPermissions(activity, missing, 100);
        }
    }

    /**
     * Asks for storage (request code 10) unless it is granted.
     */
    public static void requestStoragePermission(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (!hasPermission(activity, permission)) {
            // The answer reaches the activity asynchronously; this method does not wait for it.
            requestPermissions(activity, new String[]{permission}, 10);
        }
    }
}
