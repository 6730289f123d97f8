package com.cydelor.common.utils.bitmap;

public class BitmapServerUtil {

    /**
     * Asks the image server for the picture at the given width.
     */
    public static String getResizedUrl(String url, int width) {
        if (url == null || width <= 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width;
    }
}
