// Stand-in for the face detector's orientation settings (no detector runs in the plain renderer).
package com.cydelor.mediabridgelib.detect;

public class DetectUtils {
    public static int IMAGE_ORIENT;
    public static int DISPLAY_ORIENT;
    public static int PREVIEW_DEGREE;
}
