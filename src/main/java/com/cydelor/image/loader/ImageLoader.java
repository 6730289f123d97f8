/*
 * One shared, stateless instance forwards each request to the Glide-based loader without a crop,
 * so images arrive at their own size, and passes success on with the requested url.
 */
package com.cydelor.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads an image (url or file path) as a bitmap; the callback hears it on the main thread, and hears
 * nothing when the image can't be had. Call load on the main thread.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void load(Context context, String url, final Callback callback) {
        // Each call builds a new Glide loader, so loads running at once share no state.
        com.cydelor.common.utils.glide.ImageLoader.with(context).load(url).listener(
                new com.cydelor.common.utils.glide.ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String imagePath) {
                        callback.onLoaded(bitmap, imagePath);
                    }

                    // Empty on purpose to the caller: a caller needing a fallback or timeout must
                    // arrange it itself.
                    @Override
                    public void onFailed() {
                    }
                }).submit();
    }

    public interface Callback {
        void onLoaded(Bitmap bitmap, String url);
    }
}
