/*
 * Fills the whole view with a vertical gradient, from the set colour at the top to white at the
 * bottom. The gradient is rebuilt on each draw from the current size.
 */
package com.seltezo.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** The banner's background: its colour fading down to white. */
public class LinearGradientView extends View {

    private final Paint paint = new Paint();
    /**
     * Until setColor is called, both ends are white, so the view draws plain white.
     */
    private int color = Color.WHITE;

    public LinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        // invalidate schedules onDraw, which reads the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is rebuilt on every draw because the height can change between layouts. CLAMP
        // only matters outside the gradient's own height.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), color, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
