/*
 * A one-shot builder: with creates a fresh loader, load, scale and listener fill its fields, and
 * submit turns them into a Glide bitmap request whose target forwards success or failure to the
 * callback. Each loader carries one request, and submit returns no handle for it. The callback is
 * called without a null check, so listener must be set before submit.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/**
 * Loads an image (url or file path) as a bitmap with Glide: with(context).load(url).listener(cb).submit().
 * Call submit on the main thread; the callback hears there too.
 */
public class ImageLoader {
    private final Context context;
    private String url;
    private BitmapServerUtil.Scale scale;
    private ImageLoadCallback callback;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Crops the image to the scale's size; without it the image keeps its own size.
     */
    public ImageLoader scale(BitmapServerUtil.Scale scale) {
        this.scale = scale;
        return this;
    }

    public ImageLoader listener(ImageLoadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void submit() {
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url);
        if (scale != null) {
            // override sets the decode size in pixels and centerCrop fills it, trimming the
            // excess: C_100_100 yields a 100x100 bitmap.
            request = request.override(scale.width, scale.height).centerCrop();
        }
        request.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Passes the loader's own url, so a caller can match the bitmap to the request it
                // made.
                callback.onLoaded(resource, url);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onFailed();
            }

            // No view holds the bitmap, so there is nothing to reset when Glide clears the target.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap, String imagePath);

        void onFailed();
    }
}
