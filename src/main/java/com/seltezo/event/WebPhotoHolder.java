/*
 * A static holder through which the photo path is handed to a web page.
 */
package com.seltezo.event;

/** The path of the photo handed to a web page, when it is known; the page's decode falls back to it. */
public class WebPhotoHolder {
    /**
     * Shared by the whole process. It stays null until something sets it, and each write replaces
     * the value before it.
     */
    public static String photoPath;
}
