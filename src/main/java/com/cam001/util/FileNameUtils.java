package com.cam001.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtils {

    /** The app's gallery folder, where saved photos go. */
    static File galleryFolder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Selfie");
    }

    /** The path of a JPEG in the gallery folder, named after the time. */
    public static String generate(long time) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
        return new File(galleryFolder(), "IMG_" + name + ".jpg").getPath();
    }
}
