/*
 * Writes debug log messages and marks sections in the system trace.
 */
package com.cam001.util;

import android.os.Trace;
import android.util.Log;

public class TraceUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Starts a section of the system trace; end closes it. */
    public static void begin(String section) {
        Trace.beginSection(section);
    }

    public static void end(String section) {
        // endSection closes the innermost open section on the calling thread and never checks the
        // name. Calls to begin and end must therefore nest on the same thread.
        Trace.endSection();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
