/*
 * Segmentation engine stand-in for the native core. segment() is the stand-in part: it takes for
 * background the pixels close to the mean colour of the photo's border. Backing up and restoring
 * bitmaps, applying the mask and the bokeh blur are done in plain Java on the bitmaps.
 */
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;

public class FaceSegmentEngine {

    /** Largest distance (sum over r, g, b) from the border colour that is still background. */
    private static final int BACKGROUND_DISTANCE = 96;

    // Slot 0 holds the source and slot 1 the mask as segment() left them.
    private final int[][] slots = new int[3][];

    public FaceSegmentEngine(Context context) {
    }

    public boolean segment(Bitmap source, Bitmap mask) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] src = pixels(source);
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x += (y == 0 || y == h - 1) ? 1 : Math.max(1, w - 1)) {
                int c = src[y * w + x];
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        int border = Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
        int[] m = pixels(mask);
        for (int i = 0; i < m.length; i++) {
            if (distance(src[i], border) <= BACKGROUND_DISTANCE) {
                m[i] = Color.TRANSPARENT;
            }
        }
        mask.setPixels(m, 0, w, 0, 0, w, h);
        backup(source, 0);
        backup(mask, 1);
        return true;
    }

    public void backup(Bitmap bitmap, int slot) {
        slots[slot] = pixels(bitmap);
    }

    /** Puts back what the slot holds; a slot never filled changes nothing. */
    public void restore(Bitmap bitmap, int slot) {
        if (slots[slot] != null) {
            bitmap.setPixels(slots[slot], 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /** Covers the background (where the mask is clear) with the colour, blending by the mask's alpha. */
    public void apply(Bitmap result, Bitmap mask, int color) {
        int[] out = pixels(result);
        int[] m = pixels(mask);
        for (int i = 0; i < out.length; i++) {
            out[i] = blend(color, out[i], Color.alpha(m[i]));
        }
        result.setPixels(out, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
    }

    /** Makes the background of the pixels transparent: each alpha is scaled by the mask's. */
    public void apply(int[] buffer, Bitmap mask) {
        int[] m = pixels(mask);
        for (int i = 0; i < buffer.length; i++) {
            int a = Color.alpha(buffer[i]) * Color.alpha(m[i]) / 255;
            buffer[i] = (a << 24) | (buffer[i] & 0xFFFFFF);
        }
    }

    public static void transparent(Bitmap bitmap) {
        bitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Blurs the background of the source with the kernel's shape, a plain PGM ("P2", width, height,
     * maximum, then the weights). The level is the blur's radius in pixels; the person (where the
     * mask is set) keeps its pixels.
     */
    public void processBokehEffect(Bitmap source, Bitmap mask, byte[] kernel, int level) {
        String[] t = new String(kernel, StandardCharsets.US_ASCII).trim().split("\\s+");
        int kw = Integer.parseInt(t[1]);
        int kh = Integer.parseInt(t[2]);
        int[] weights = new int[kw * kh];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = Integer.parseInt(t[4 + i]);
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] src = pixels(source);
        int[] m = pixels(mask);
        int[] out = src.clone();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int alpha = Color.alpha(m[y * w + x]);
                if (alpha == 255) {
                    continue;
                }
                long r = 0, g = 0, b = 0, total = 0;
                for (int ky = 0; ky < kh; ky++) {
                    for (int kx = 0; kx < kw; kx++) {
                        int weight = weights[ky * kw + kx];
                        if (weight == 0) {
                            continue;
                        }
                        int sx = clamp(x + (2 * kx - kw + 1) * level / Math.max(1, kw - 1), w);
                        int sy = clamp(y + (2 * ky - kh + 1) * level / Math.max(1, kh - 1), h);
                        int c = src[sy * w + sx];
                        r += weight * Color.red(c);
                        g += weight * Color.green(c);
                        b += weight * Color.blue(c);
                        total += weight;
                    }
                }
                int blurred = Color.rgb((int) (r / total), (int) (g / total), (int) (b / total));
                out[y * w + x] = blend(blurred, src[y * w + x], alpha);
            }
        }
        source.setPixels(out, 0, w, 0, 0, w, h);
    }

    public void release() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return p;
    }

    private static int distance(int c1, int c2) {
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2));
    }

    private static int clamp(int v, int size) {
        return Math.max(0, Math.min(size - 1, v));
    }

    /** back where the alpha is 0, front where it is 255, keeping the front's own alpha. */
    private static int blend(int back, int front, int alpha) {
        int inv = 255 - alpha;
        return Color.argb(Color.alpha(front),
                (Color.red(back) * inv + Color.red(front) * alpha) / 255,
                (Color.green(back) * inv + Color.green(front) * alpha) / 255,
                (Color.blue(back) * inv + Color.blue(front) * alpha) / 255);
    }
}
