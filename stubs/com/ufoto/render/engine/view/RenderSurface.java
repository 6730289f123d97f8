// Stand-in for the renderer's GL surface and its video encoder. It draws the camera frames it is
// given (their luma, as grey) into the viewport, and while recording writes each frame as it comes
// to the segment's file: nothing is encoded, a recording is the raw frames.
package com.ufoto.render.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.cam001.filter.CameraFilterView;
import com.cam001.listener.OnPreviewListener;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.ufoto.render.engine.filter.ViewPort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RenderSurface extends View implements IEncodeInterface {

    private final CameraFilterView owner;
    private OnPreviewListener previewListener;
    private ViewPort viewPort;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean frameMirror;
    private int imageRotation;
    private boolean prepared;
    private boolean paused;

    private VideoRecorderCallBack recorderCallBack;
    private OnRecorderErrorListener errorListener;
    private OutputStream output;
    private String recordPath;
    private long recordStart;
    private long recordedTime;
    private int maxRecordDuration;
    private final List<Long> segmentTimes = new ArrayList<>();

    public RenderSurface(Context context, CameraFilterView owner) {
        super(context);
        this.owner = owner;
    }

    public void onFrame(byte[] data, int width, int height) {
        if (paused) {
            return;
        }
        if (output != null) {
            record(data);
        }
        frame = data;
        frameWidth = width;
        frameHeight = height;
        if (!prepared) {
            prepared = true;
            owner.onSurfacePrepared();
        }
        if (previewListener != null) {
            previewListener.onDrawFrame();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        int[] colors = new int[frameWidth * frameHeight];
        for (int i = 0; i < colors.length; i++) {
            int y = frame[i] & 0xff;
            colors[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        RectF dst = viewPort == null ? new RectF(0, 0, getWidth(), getHeight())
                : new RectF(viewPort.x, viewPort.y, viewPort.x + viewPort.width, viewPort.y + viewPort.height);
        boolean sideways = frameRotation % 180 != 0;
        float w = sideways ? dst.height() : dst.width();
        float h = sideways ? dst.width() : dst.height();
        canvas.save();
        canvas.translate(dst.centerX(), dst.centerY());
        canvas.rotate(frameRotation);
        if (frameMirror) {
            canvas.scale(-1, 1);
        }
        canvas.drawBitmap(bitmap, null, new RectF(-w / 2, -h / 2, w / 2, h / 2), null);
        canvas.restore();
        bitmap.recycle();
    }

    public void setViewPort(ViewPort viewPort) {
        this.viewPort = viewPort;
        invalidate();
    }

    public void setFrameRotation(int rotation, boolean mirror) {
        frameRotation = rotation;
        frameMirror = mirror;
        invalidate();
    }

    public void setImageRotation(int rotation) {
        imageRotation = rotation;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    public void resetFrame() {
        frame = null;
        invalidate();
    }

    public void pause() {
        paused = true;
        prepared = false;
        owner.onSurfaceDestroyed();
    }

    public void resume() {
        paused = false;
    }

    public void setOnPreViewListener(OnPreviewListener listener) {
        previewListener = listener;
    }

    /** No face shaping in the plain renderer. */
    public int getFacialShapeLevel() {
        return 0;
    }

    /** No beauty filter in the plain renderer. */
    public void setBeautyStrength(float strength) {
    }

    /** No background music in the plain recorder. */
    public void setBgmVolume(float volume) {
    }

    public void setRecorderCallBack(VideoRecorderCallBack callBack) {
        recorderCallBack = callBack;
    }

    public void setErrorListener(OnRecorderErrorListener listener) {
        errorListener = listener;
    }

    public void startRecord(String path) {
        try {
            output = new FileOutputStream(path);
            recordPath = path;
            recordStart = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onVideoError(1, 0);
            }
        }
    }

    private void record(byte[] data) {
        try {
            output.write(data);
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onVideoError(2, 0);
            }
        }
        long time = recordedTime + SystemClock.elapsedRealtime() - recordStart;
        if (recorderCallBack != null) {
            recorderCallBack.onProcess(time);
        }
        if (maxRecordDuration > 0 && time >= maxRecordDuration) {
            stopRecord();
        }
    }

    @Override
    public void stopRecord() {
        if (output == null) {
            return;
        }
        String path = recordPath;
        try {
            output.close();
        } catch (IOException e) {
            path = "";
        }
        output = null;
        long time = SystemClock.elapsedRealtime() - recordStart;
        segmentTimes.add(time);
        recordedTime += time;
        if (recorderCallBack != null) {
            recorderCallBack.onVideoStop(path);
        }
    }

    /** Ends a recording without a segment: its file is deleted. */
    public void cancelRecord() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException ignored) {
        }
        output = null;
        new File(recordPath).delete();
    }

    @Override
    public void setMaxRecordDuration(int milliseconds) {
        maxRecordDuration = milliseconds;
    }

    @Override
    public boolean attachEdgeTime() {
        return maxRecordDuration > 0 && recordedTime >= maxRecordDuration;
    }

    @Override
    public void delVideo() {
        if (!segmentTimes.isEmpty()) {
            recordedTime -= segmentTimes.remove(segmentTimes.size() - 1);
        }
    }

    @Override
    public void resetRecord() {
        segmentTimes.clear();
        recordedTime = 0;
    }

    @Override
    public void finish() {
        cancelRecord();
        resetRecord();
    }
}
