/*
 * The editing screen hands its touch events to handleTouch, which stores the point and shows the
 * lens only while a finger is down or moving inside the image rectangle. onDraw then clips to a
 * circle sized by the shorter side, redraws the display view translated and scaled so the touched
 * point sits at the centre, and draws the brush ring and the border on top. The setters for zoom,
 * brush width and matrix redraw at once; the display view and corners are read at the next draw.
 * The event's coordinates are used as the display view's own.
 */
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows, twice as large, the area of the display view under the finger while the finger is on the
 * image, with a ring of the brush's size at its centre.
 */
public class MagnifierView extends View {

    private static final float ZOOM = 2f;

    private View displayView;
    private boolean displayZoom;
    private float touchX, touchY;
    private float paintWidth;
    private float[] imageCorners;
    private final Matrix canvasMatrix = new Matrix();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(Color.WHITE);
    }

    public void setDisplayView(View displayView) {
        this.displayView = displayView;
    }

    /** The image's corners on the display view: top-left, top-right, bottom-left, bottom-right. */
    public void setImageFloats(float[] corners) {
        imageCorners = corners;
    }

    /** The display view's zoom, by which the brush's ring grows. */
    public void setMatCanvas(Matrix matrix) {
        canvasMatrix.set(matrix);
        invalidate();
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
        invalidate();
    }

    public void setDisplayZoom(boolean display) {
        displayZoom = display;
        invalidate();
    }

    public void handleTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getAction();
        // Up or cancel hides the lens, and so does a touch outside the image.
        setDisplayZoom((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && onImage());
    }

    private boolean onImage() {
        if (imageCorners == null) {
            return false;
        }
        // Uses only the first and last corners, so the test area is the axis-aligned box from
        // top-left (indices 0,1) to bottom-right (6,7).
        RectF image = new RectF(imageCorners[0], imageCorners[1], imageCorners[6], imageCorners[7]);
        return image.contains(touchX, touchY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing while hidden, leaving the view transparent.
        if (!displayZoom || displayView == null) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.save();
        clip.reset();
        clip.addCircle(radius, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        // Black fills whatever part of the lens falls beyond the display view's edges.
        canvas.drawColor(Color.BLACK);
        // Translate then scale maps a point p to offset + 2p: radius 100 and touch (50,80) give
        // offset (0,-60), so (50,80) lands at (100,100), the centre.
        canvas.translate(radius - touchX * ZOOM, radius - touchY * ZOOM);
        canvas.scale(ZOOM, ZOOM);
        displayView.draw(canvas);
        // Restoring before the rings drops the zoom and the clip, so both rings are drawn in plain
        // view pixels.
        canvas.restore();
        float[] values = new float[9];
        canvasMatrix.getValues(values);
        // Ring radius is brush width times the canvas's x scale times the zoom, halved: width 20
        // at scale 1.5 gives 20*1.5*2/2 = 30 px.
        canvas.drawCircle(radius, radius, paintWidth * values[Matrix.MSCALE_X] * ZOOM / 2, ringPaint);
        // The border sits 1 px inside the edge so its 2 px stroke stays mostly within the view.
        canvas.drawCircle(radius, radius, radius - 1, ringPaint);
    }
}
