// Stand-in for the filter library's GL camera view: no GL, filters, stickers or face shaping. Its
// RenderSurface shows the camera frames it is given and records them; effect settings keep their
// neutral values.
package com.cam001.filter;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.ufoto.render.engine.StickerRenderEngine;
import com.ufoto.render.engine.view.RenderSurface;

public abstract class CameraFilterView extends FrameLayout {

    public interface ViewPortListener {
        void onViewPortChanged(RectF viewPort);
    }

    protected Context context;
    protected RenderSurface renderView;
    protected ViewPortListener viewPortListener;
    protected int surfaceRotation;
    protected boolean isFrontCamera;
    protected float[][] faceMarks;
    protected float[][] faceEulerAngles;
    protected String currentSticker;
    private boolean previewMirror;
    private float beauty;
    private RectF faceRect;

    public CameraFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        renderView = new RenderSurface(context, this);
        addView(renderView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutRenderView();
    }

    protected abstract void layoutRenderView();

    /** The render surface has its first frame since it was paused. */
    public abstract void onSurfacePrepared();

    public abstract void onSurfaceDestroyed();

    public abstract void onSurfaceCover(boolean cover);

    public abstract void onDetect3D(float[][] marks, float[][] coords, float[][] depth, float[] eulerAngle);

    public void onDetect2D(float[][] marks, float[][] eulerAngles, float[][] marks66, float[][] trans) {
        faceMarks = marks;
        faceEulerAngles = eulerAngles;
    }

    public void onResume() {
        renderView.resume();
    }

    public void onPause() {
    }

    public void pauseRender() {
        renderView.pause();
    }

    public void onDestroy() {
        renderView.finish();
    }

    public void setImage(byte[] data, int width, int height) {
        renderView.onFrame(data, width, height);
    }

    /** Frames are drawn and recorded whole: the crop size is not needed. */
    public void setPreviewSize(int width, int height) {
    }

    /** Frames are recorded as the camera gives them. */
    public void setVideoWidth(int width, boolean force) {
    }

    public void setSurfaceRotation(int rotation, boolean front, boolean mirror) {
        surfaceRotation = rotation;
        isFrontCamera = front;
        previewMirror = mirror;
        renderView.setFrameRotation(rotation, mirror);
    }

    public void setDeviceRotation(int deviceRotation, int sensorOrientation) {
        renderView.setImageRotation(deviceRotation);
    }

    public int getImageRotation() {
        return renderView.getImageRotation();
    }

    public boolean isPreviewMirror() {
        return previewMirror;
    }

    public boolean isSaveMirror() {
        return previewMirror;
    }

    public void setFaceRect(RectF rect) {
        faceRect = rect;
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    public void setBeauty(float value) {
        beauty = value;
    }

    public float getBeauty() {
        return beauty;
    }

    public RenderSurface getFilterSurface() {
        return renderView;
    }

    public IEncodeInterface getEncoder() {
        return renderView;
    }

    public StickerRenderEngine getEngine() {
        return null;
    }

    public void startRecord(String path) {
        renderView.startRecord(path);
    }

    public void stopRecord() {
        renderView.stopRecord();
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        renderView.setRecorderCallBack(callBack);
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        renderView.setErrorListener(listener);
    }

    public String getFilter() {
        return null;
    }

    public String getParticles() {
        return null;
    }

    public String getStickerDir() {
        return currentSticker;
    }

    public float getFilterStrength() {
        return 0;
    }

    public float getVignette() {
        return 0;
    }

    public float getBlur() {
        return 0;
    }

    public float getBrightness() {
        return 0;
    }

    public float getFacialShapeStrength() {
        return 0;
    }

    public float getSlimFaceStrength() {
        return 0;
    }

    public float getEnlargeEyeStrength() {
        return 0;
    }
}
