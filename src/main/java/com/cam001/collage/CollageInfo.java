/*
 * Immutable holder of the number of photos a collage takes.
 */
package com.cam001.collage;

/** A collage the camera shoots for: its number of photos. */
public class CollageInfo {

    private final int count;

    public CollageInfo(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
