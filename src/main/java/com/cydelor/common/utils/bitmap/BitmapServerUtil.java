/*
 * Builds sized image urls and holds fixed square sizes, such as 100x100, that images are cropped
 * to.
 */
package com.cydelor.common.utils.bitmap;

public class BitmapServerUtil {

    /**
     * A size that images are cropped to.
     */
    public static class Scale {
        public static final Scale C_100_100 = new Scale(100, 100);

        public final int width;
        public final int height;

        public Scale(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Asks the image server for the picture at the given width.
     */
    public static String getResizedUrl(String url, int width) {
        // A null url, or a zero or negative width, returns the url unchanged.
        if (url == null || width <= 0) {
            return url;
        }
        // "a.jpg" with width 200 gives "a.jpg?w=200"; "a.jpg?x=1" gives "a.jpg?x=1&w=200".
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width;
    }
}
