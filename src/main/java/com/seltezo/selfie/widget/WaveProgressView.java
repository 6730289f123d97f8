/*
 * Paints a circular gauge in three layers on every frame: a light grey disc, a wave-topped fill
 * clipped to that disc, and a centred percent label. The two setters store the new state and call
 * invalidate, so onDraw redraws with it. The Paint and Path objects are reused from frame to frame
 * rather than allocated inside onDraw.
 */
package com.seltezo.selfie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A round gauge filled with a wave up to the progress (0-100), in the wave's colour, and its percent. */
public class WaveProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private int waveColor = Color.GREEN;

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // The value is clamped so the fill level always stays inside the circle; 150 becomes 100
        // and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w, h) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(w / 2, h / 2, radius, paint);
        path.reset();
        // The circle is added to the path and used as the clip, so the fill shape, which has a
        // square bottom, only shows inside the disc.
        path.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        // The level is measured up from the circle's bottom edge. With h = 200, radius = 100 and
        // progress 25, level = 100 + 100 - 50 = 150, a quarter of the way up the disc.
        float level = h / 2 + radius - 2 * radius * progress / 100f;
        path.reset();
        path.moveTo(0, level);
        // The two quadratic segments take their control points radius/8 above the level on the
        // left and below it on the right, which bends the surface into one S-shaped wave across
        // the width.
        path.quadTo(w / 4, level - radius / 8, w / 2, level);
        path.quadTo(w * 3 / 4, level + radius / 8, w, level);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        paint.setColor(waveColor);
        canvas.drawPath(path, paint);
        // Restoring removes the clip before the label is drawn, so the text is never cut at the
        // circle's edge.
        canvas.restore();
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is lowered by radius/6 so that the text, sized radius/2, sits near the
        // centre instead of entirely above it.
        canvas.drawText(progress + "%", w / 2, h / 2 + radius / 6, paint);
    }
}
