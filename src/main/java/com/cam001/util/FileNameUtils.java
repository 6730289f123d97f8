/*
 * Builds a timestamped JPEG path in the gallery folder, creating the folder if needed.
 */
package com.cam001.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtils {

    /** The path of a JPEG in the gallery folder, named after the time. */
    public static String generate(long time) {
        // Locale.US keeps the digits ASCII. Names go down to milliseconds, so only saves in the
        // same millisecond share a name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
        return new File(PathUtils.getGalleryDir(), "IMG_" + name + ".jpg").getPath();
    }
}
