// Stand-in for the media library's OpenGL check.
package com.cydelor.bzmedia.glutils;

import android.app.ActivityManager;
import android.content.Context;

public class BZOpenGlUtils {

    public static boolean detectOpenGLES30(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
