/*
 * Copies a video file to its save path in 8 KB chunks.
 */
package com.cam001.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoUtils {

    /** Copies the video to savePath; on failure no file is left there. */
    public static void saveVideo(String sourcePath, String savePath) {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(savePath)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Failures are logged, not thrown, so callers can tell the outcome only from whether
            // savePath exists.
            Log.e("VideoUtils", "saveVideo failed", e);
            // Runs after both streams have closed and removes any partial copy.
            new File(savePath).delete();
        }
    }
}
