/*
 * A process-wide singleton maps int keys to bitmaps, so the intent carries only the key. take
 * removes the entry, so each put is read once and a second take returns null; a put on a used key
 * replaces the earlier bitmap. Both methods lock the instance, and an entry never taken stays
 * held.
 */
package com.seltezo.advanceeditor;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Hands a photo from the editor to the face point screen, by a key that the intent carries.
 */
public class FaceImageStore {

    private static final FaceImageStore instance = new FaceImageStore();

    private final SparseArray<Bitmap> images = new SparseArray<>();

    public static FaceImageStore getInstance() {
        return instance;
    }

    public synchronized void put(int key, Bitmap bitmap) {
        images.put(key, bitmap);
    }

    /** The photo under the key, which leaves the store; null when there is none. */
    public synchronized Bitmap take(int key) {
        Bitmap bitmap = images.get(key);
        images.remove(key);
        return bitmap;
    }
}
