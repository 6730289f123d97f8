// Stand-in for the camera library's Camera1 controller: drives android.hardware.Camera (which
// Robolectric shadows) and hands its preview frames and JPEG pictures to the callbacks. A camera that
// hands over no picture bytes (Robolectric's) gets the JPEG of the last preview frame instead.
package com.ufoto.camerabase.camera1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cam001.listener.OnPreviewListener;
import com.ufoto.camerabase.base.CameraController;
import com.ufoto.camerabase.callback.CameraDataCallback;
import com.ufoto.camerabase.callback.CameraStateCallback;
import com.ufoto.camerabase.config.CameraSizeConfig;
import com.ufoto.camerabase.options.CameraState;
import com.ufoto.camerabase.options.Facing;
import com.ufoto.camerabase.options.Flash;
import com.ufoto.camerabase.options.SessionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class Camera1Imp implements CameraController {

    private final CameraStateCallback stateCallback;
    private final CameraDataCallback dataCallback;
    private final boolean deliverFrames;
    private final int videoWidth;
    private Camera camera;
    private int cameraId;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private CameraState state = CameraState.STATE_PREVIEW_STOPPED;
    private SessionType sessionType = SessionType.PICTURE;
    private SurfaceHolder surfaceHolder;
    private OnPreviewListener previewListener;
    private Point previewRatio = new Point(4, 3);
    private int pictureOrientation;
    private int previewWidth;
    private int previewHeight;
    private byte[] lastFrame;

    public Camera1Imp(Context context, CameraStateCallback stateCallback, CameraDataCallback dataCallback,
                      boolean deliverFrames, int videoWidth) {
        this.stateCallback = stateCallback;
        this.dataCallback = dataCallback;
        this.deliverFrames = deliverFrames;
        this.videoWidth = videoWidth;
    }

    /** The preview goes to the holder given next: there is nothing to create first. */
    public void initSurface() {
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void openCamera(SessionType type) {
        closeCamera();
        sessionType = type;
        int id = CameraUtil.findCamera(facing.getValue());
        cameraId = id < 0 ? 0 : id;
        camera = Camera.open(cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        facing = Facing.fromValue(info.facing);

        Camera.Parameters params = camera.getParameters();
        int previewSize = CameraSizeConfig.getInstance().getPreviewSize();
        Camera.Size preview = chooseSize(params.getSupportedPreviewSizes(), previewSize > 0 ? previewSize : videoWidth);
        params.setPreviewSize(preview.width, preview.height);
        Camera.Size picture = chooseSize(params.getSupportedPictureSizes(), CameraSizeConfig.getInstance().getPictureSize());
        params.setPictureSize(picture.width, picture.height);
        if (supports(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (supports(params.getSupportedFlashModes(), flash.getStringValue())) {
            params.setFlashMode(flash.getStringValue());
        }
        camera.setParameters(params);
        previewWidth = preview.width;
        previewHeight = preview.height;

        stateCallback.onPreviewSizeChanged(previewWidth, previewHeight);
        stateCallback.onCameraOrientationChanged(info.orientation);
        stateCallback.onCameraOpened();
        startPreview();
    }

    /** The size nearest the preview ratio (landscape width over height), then nearest the short side. */
    private Camera.Size chooseSize(List<Camera.Size> sizes, int shortSide) {
        float ratio = (float) previewRatio.x / previewRatio.y;
        Camera.Size best = null;
        float bestDiff = 0;
        int bestDistance = 0;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            int distance = Math.abs(Math.min(size.width, size.height) - shortSide);
            if (best == null || diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && distance < bestDistance)) {
                best = size;
                bestDiff = diff;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    @Override
    public void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        lastFrame = null;
        camera.stopPreview();
        camera.release();
        camera = null;
        state = CameraState.STATE_PREVIEW_STOPPED;
        stateCallback.onCameraClosed();
    }

    @Override
    public void reStartCamera() {
        openCamera(sessionType);
    }

    @Override
    public void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            return;
        }
        if (deliverFrames) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    lastFrame = data;
                    dataCallback.onPreviewFrame(data, previewWidth, previewHeight);
                }
            });
        }
        camera.startPreview();
        state = CameraState.STATE_PREVIEW;
        if (previewListener != null) {
            previewListener.onPreviewSize(previewWidth, previewHeight);
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            state = CameraState.STATE_PREVIEW_STOPPED;
        }
    }

    @Override
    public void switchCamera() {
        setFacing(facing == Facing.FRONT ? Facing.BACK : Facing.FRONT);
    }

    /** A switch is over when switchCamera returns. */
    @Override
    public boolean isSwitchingCamera() {
        return false;
    }

    @Override
    public void capturePicture() {
        if (camera == null) {
            return;
        }
        state = CameraState.STATE_SNAPSHOT_IN_PROGRESS;
        Camera.Parameters params = camera.getParameters();
        params.setRotation(pictureOrientation);
        camera.setParameters(params);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The preview stops for a picture: it goes on again.
                if (camera != null) {
                    camera.startPreview();
                    state = CameraState.STATE_PREVIEW;
                }
                dataCallback.onPictureTaken(data.length == 0 && lastFrame != null ? toJpeg(lastFrame) : data);
            }
        });
    }

    /** The NV21 frame as a JPEG by YuvImage or, where it encodes nothing (Robolectric), through a bitmap. */
    private byte[] toJpeg(byte[] nv21) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rect all = new Rect(0, 0, previewWidth, previewHeight);
        if (new YuvImage(nv21, ImageFormat.NV21, previewWidth, previewHeight, null).compressToJpeg(all, 90, out)) {
            return out.toByteArray();
        }
        int[] pixels = new int[previewWidth * previewHeight];
        for (int i = 0; i < pixels.length; i++) {
            int uv = pixels.length + i / previewWidth / 2 * previewWidth + (i % previewWidth & ~1);
            float y = nv21[i] & 0xFF, v = (nv21[uv] & 0xFF) - 128, u = (nv21[uv + 1] & 0xFF) - 128;
            pixels[i] = Color.rgb(clamp(y + 1.402f * v), clamp(y - 0.344f * u - 0.714f * v), clamp(y + 1.772f * u));
        }
        Bitmap.createBitmap(pixels, previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    @Override
    public void autoFocus() {
        if (camera != null) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    stateCallback.onFocusComplete();
                }
            });
        }
    }

    @Override
    public void manualFocus(float x, float y) {
        stateCallback.onFocusPoint(new PointF(x, y));
        autoFocus();
    }

    @Override
    public boolean needAutoFocusCall() {
        if (camera == null) {
            return false;
        }
        String mode = camera.getParameters().getFocusMode();
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }

    @Override
    public void setFocusArea(Rect area) {
        if (!isSupportFocusArea()) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
    }

    @Override
    public boolean isSupportFocusArea() {
        return camera != null && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean isFlashSupport() {
        return camera != null && supports(camera.getParameters().getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_ON);
    }

    @Override
    public Flash getFlash() {
        return flash;
    }

    @Override
    public void setFlash(Flash flash) {
        this.flash = flash;
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (supports(params.getSupportedFlashModes(), flash.getStringValue())) {
            params.setFlashMode(flash.getStringValue());
            camera.setParameters(params);
        }
    }

    @Override
    public Facing getFacing() {
        return facing;
    }

    @Override
    public void setFacing(Facing facing) {
        this.facing = facing;
        if (camera != null) {
            reStartCamera();
        }
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public int getCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    @Override
    public CameraState getCameraState() {
        return state;
    }

    @Override
    public void setCameraState(CameraState state) {
        this.state = state;
    }

    @Override
    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return previewHeight;
    }

    @Override
    public void setPreviewRatio(Point ratio) {
        previewRatio = ratio;
    }

    /** The camera's own preview goes to a 1x1 surface that is not seen: the renderer turns the frames. */
    @Override
    public void setDisplayOrientation(int displayOrientation) {
    }

    /** Pictures are turned by setPictureOrientation: the device's orientation is not needed here. */
    @Override
    public void setDeviceOrientation(int deviceOrientation) {
    }

    @Override
    public void setPictureOrientation(int pictureOrientation) {
        this.pictureOrientation = pictureOrientation;
    }

    @Override
    public void setOnPreViewListener(OnPreviewListener listener) {
        previewListener = listener;
    }
}
