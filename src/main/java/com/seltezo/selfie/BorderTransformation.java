/*
 * A Glide BitmapTransformation that crops the bitmap to a circle, then strokes a ring of the given
 * colour and width inside its edge. Its cache key and equals use the same colour and width, so
 * Glide treats two instances with equal settings as one transformation.
 */
package com.seltezo.selfie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the picture to a circle and draws a ring of the given colour and width around it.
 */
public class BorderTransformation extends BitmapTransformation {

    private final int color;
    private final int width;

    public BorderTransformation(Context context, int color, int width) {
        this.color = color;
        this.width = width;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // circleCrop returns a new bitmap of outWidth by outHeight, and the ring is drawn straight
        // onto it.
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // A stroke is centred on its radius, so the radius is made smaller by half the width. With
        // a 100px bitmap and a width of 10, the radius is 45 and the ring spans 40 to 50, ending
        // at the edge.
        float half = circle.getWidth() / 2f;
        new Canvas(circle).drawCircle(half, circle.getHeight() / 2f, half - width / 2f, paint);
        return circle;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Colour and width are both part of the key, so images with different borders are not
        // served from each other's disk cache entries.
        messageDigest.update(("border" + color + "," + width).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // equals compares the same fields as the cache key, as Glide's memory cache expects.
        return o instanceof BorderTransformation && ((BorderTransformation) o).color == color
                && ((BorderTransformation) o).width == width;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal transformations get equal hashes.
        return 31 * color + width;
    }
}
