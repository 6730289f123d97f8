/*
 * Reports the usable bytes of the primary external storage directory through File.getUsableSpace.
 */
package com.cydelor.common.utils;

import android.os.Environment;

public class StorageUtils {

    /** Free bytes on the shared storage. */
    public static long getAvailableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
