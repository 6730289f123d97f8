/*
 * Draws a stroked arc from the top of the view whose sweep grows from 0 to 360 degrees over
 * CLEAN_MILLIS; each animation frame stores the new sweep and redraws. start builds a fresh
 * animator each time, and the listener is called once at the natural end, never after a cancel.
 */
package com.cam001.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A ring that closes while the memory is cleaned, then tells its listener. */
public class CleanView extends View {

    private static final long CLEAN_MILLIS = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float sweep;

    public interface OnCleanListener {
        void onCleanFinished();
    }

    public CleanView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // 6 dp in pixels, e.g. 18 px at density 3.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 6);
        paint.setColor(Color.rgb(0x3F, 0xB3, 0x6B));
    }

    public void start(final OnCleanListener listener) {
        animator = ValueAnimator.ofFloat(0, 360).setDuration(CLEAN_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs after a cancel, so this flag keeps a cancelled clean from
            // being reported as finished.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onCleanFinished();
                }
            }
        });
        animator.start();
    }

    /**
     * Does nothing before start; afterwards it cancels the last animator built.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by the stroke width keeps the stroke, which straddles the oval's
        // edge, inside the view; -90 starts the arc at twelve o'clock, and a positive sweep grows
        // it clockwise.
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, sweep, false, paint);
    }
}
