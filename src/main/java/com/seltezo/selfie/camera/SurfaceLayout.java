/*
 * A SurfaceView whose addCallback hands the callback to its holder, so that listener hears when
 * the surface is created, changes size and is destroyed.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** The surface the camera device's preview goes to. */
public class SurfaceLayout extends SurfaceView {

    public SurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(SurfaceHolder.Callback callback) {
        getHolder().addCallback(callback);
    }
}
