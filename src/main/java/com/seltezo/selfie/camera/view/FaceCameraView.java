/*
 * Runs a camera preview: it drives a camera controller, passes each preview frame to the inherited
 * filter and sticker renderer, and records video as a list of segment files that can later be
 * merged into one. initCamera must run first, because it builds the controller, the orientation
 * listener and the encoder, and most other methods do nothing while the controller is null. The
 * controller reports back through the CameraStateCallback and CameraDataCallback methods.
 * onCameraOpened computes the viewport and surface rotation, and onPreviewFrame hands each frame
 * to the renderer. Recording results arrive on recorderCallBack, which appends segments, and
 * mergeVideos joins them on a background thread. Sizes, orientation and face data are also pushed
 * into the shared CameraStickerManager and the static DetectUtils fields, so a captured picture
 * can be re-rendered with the same sticker state.
 */
package com.seltezo.selfie.camera.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.cam001.util.PermissionUtils;
import com.cam001.util.NavigationBarUtils;
import com.cam001.util.ScreenSize;
import com.cam001.util.PrefsWriter;
import com.cam001.util.CameraOrientationUtils;
import com.cam001.util.AppUsageUtils;
import com.cam001.util.TraceUtils;
import com.cam001.collage.CollageInfo;
import com.cam001.dialog.StorageFullDialog;
import com.cam001.filter.CameraFilterView;
import com.cam001.listener.OnPreviewListener;
import com.cam001.stat.StatApi;
import com.cam001.selfie.AppSettings;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.camera.CameraControlListener;
import com.seltezo.selfie.camera.SurfaceLayout;
import com.seltezo.selfie.record.RecordStateManager;
import com.seltezo.util.OrientationUtils;
import com.ufoto.camerabase.config.CameraSizeConfig;
import com.ufoto.camerabase.base.CameraController;
import com.ufoto.camerabase.callback.CameraDataCallback;
import com.ufoto.camerabase.callback.CameraStateCallback;
import com.ufoto.camerabase.camera1.Camera1Imp;
import com.ufoto.camerabase.camera1.CameraUtil;
import com.ufoto.camerabase.camera2.Camera2Imp;
import com.ufoto.camerabase.options.CameraState;
import com.ufoto.camerabase.options.Facing;
import com.ufoto.camerabase.options.Flash;
import com.ufoto.camerabase.options.SessionType;
import com.ufoto.render.engine.StickerRenderEngine;
import com.ufoto.render.engine.bean.StickerSaveInfo;
import com.ufoto.render.engine.filter.ViewPort;
import com.ufoto.render.engine.view.RenderSurface;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.bzmedia.utils.BZCPUTool;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.StorageUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.service.config.ServiceConfigManager;
import com.cydelor.stickersdk.sticker.CameraStickerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Controller, recorder and orientation callbacks all land on this view. The constructor casts its
 * Context to Activity, and several paths further cast that activity to CameraActivity, so the view
 * has to be hosted by one.
 */
public class FaceCameraView extends CameraFilterView implements CameraStateCallback, CameraDataCallback {

    private Activity activity = null;
    private Handler cameraHandler;
    private CameraController cameraController;
    /**
     * Starts at the platform default camera id; onCameraOpened replaces it with the controller's
     * actual id, and computePictureOrientation reads it through getCameraId.
     */
    private int cameraId = CameraUtil.getDefaultCameraId();
    private SurfaceHolder surfaceHolder = null;

    private OrientationEventListener orientationListener;

    /**
     * Holds the rounded orientation from OrientationUtils.roundOrientation, which also receives
     * the previous value. deviceRotation keeps the raw sensor degrees.
     */
    private int deviceOrientation = 0;

    private CameraControlListener cameraControlListener;
    private AppSettings cameraSettings = AppSettings.getInstance();

    int flashStateIndex = 0;

    public boolean restartOnResume = false;
    public int deviceRotation = 0;
    public int displayOrientation = 0;
    public int picOrientation = 0;
    /**
     * Stays 270 until applyCameraRotation copies the controller's camera orientation into it; the
     * orientation listener passes it to setDeviceRotation together with the device orientation.
     */
    public int sensorOrientation = 270;

    /**
     * The last ratio applied by applyPreviewRatio. If the next call brings the same ratio without
     * reset, only the viewport is recalculated; otherwise the camera restarts.
     */
    private double aspectRatio = 0;
    /**
     * Crop size produced by calcViewPort, rounded down to multiples of 4. The 1280×720 defaults
     * apply only until the first successful calculation, and getFinalAspectRatio and the sticker
     * manager read these values.
     */
    private int finalWidth = 1280;
    private int finalHeight = 720;
    private int style = 1; //0  video == 1  photo

    private SessionType sessionType = SessionType.PICTURE; //摄像头初始化使用的SessionType
    protected int viewWidth;
    protected int viewHeight;
    protected int screenWidth;
    protected int screenHeight;
    protected int videoWidth;
    /**
     * A value of zero or more sets the distance from the bottom of the view to the bottom of the
     * viewport; a negative value centres the viewport vertically in calcViewPort.
     */
    protected int previewOffset = 0;
    /**
     * Desired crop ratio as x:y (for example 4:3). applyPreviewRatio may replace it with the
     * view's own height:width.
     */
    protected Point previewRatio = new Point(4,3);
    /**
     * Set by onSurfacePrepared and cleared by onSurfaceDestroyed; startRecord does nothing while
     * it is false.
     */
    protected boolean previewStarted = false;
    /**
     * Loaded in startSession from the "camerapreview" service setting (default "on"). Both preview
     * statistics stay silent while it is null, empty or "off".
     */
    private String previewStatConfig = null;
    /**
     * Reports preview statistics. A PrefsWriter flag per event makes each one fire at most once
     * for as long as the stored preference keeps it.
     */
    private OnPreviewListener previewListener = new OnPreviewListener() {
        private int previewFrameCount = 0;
        private long lastFpsTime = 0;
        @Override
        public void onPreviewSize(int width, int height) {
            if (!TextUtils.isEmpty(previewStatConfig) && !previewStatConfig.equalsIgnoreCase("off")) {
                // The "onPreviewSize" preference is set right after the first report, so later
                // preview sizes are not sent.
                if (!PrefsWriter.get(context, "onPreviewSize", false)) {
                    Log.e("StatOnEvent", "camera_preview: " + width + "_" + height);
                    StatApi.onEvent(context.getApplicationContext(), "camerasdk",
                            "camera_preview", width + "_" + height);
                    PrefsWriter.put(context, "onPreviewSize", true);
                }
            }
        }

        @Override
        public void onDrawFrame() {
            if (!TextUtils.isEmpty(previewStatConfig) && !previewStatConfig.equalsIgnoreCase("off")) {
                // Measures the frame rate over a 10 second window. The first frame starts the
                // clock, frames arriving between 3 s and 13 s after it are counted, and the first
                // frame at 13 s or later reports count/10. For example, 300 counted frames report
                // "30".
                if (lastFpsTime == 0) {
                    lastFpsTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastFpsTime >= 3 * 1000) {
                        if (System.currentTimeMillis() - lastFpsTime >= 13 * 1000) {
                            if (!PrefsWriter.get(context, "onDrawFrameFps", false)) {
                                Log.e("StatOnEvent", "camera_fps: " + (previewFrameCount  / 10));
                                StatApi.onEvent(context.getApplicationContext(), "camerasdk",
                                        "camera_fps", String.valueOf(previewFrameCount / 10));
                                PrefsWriter.put(context, "onDrawFrameFps", true);
                            }
                            // The counters reset even when the event was already sent, so
                            // measuring starts over on the next frame without sending anything
                            // new.
                            previewFrameCount = 0;
                            lastFpsTime = 0;
                        } else {
                            previewFrameCount++;
                        }
                    }
                }
            }
        }
    };
    /**
     * memory && cpu
     */
    private int cpuHighEndFreq = 2100000;
    /**
     * These thresholds start with built-in defaults and are replaced from service config on every
     * startSession. getFitPreviewSize reads memLowEndGb as gibibytes of total memory.
     */
    private int cpuLowEndFreq = 1024000;
    private float memHighEndGb = 2.0F;
    private float memLowEndGb = 1.0F;


    /**
     * recordStartTime is set in startRecording and recordStopTime in setRecording. recordDuration
     * is whole seconds between them, as a string, or null until a recording is stopped.
     */
    private long recordStartTime = 0;
    private long recordStopTime = 0;
    private String recordDuration = null;
    /**
     * When true, the next stopped video file is deleted in onVideoStop instead of being kept as a
     * segment. setRecording sets it to true for a cancel.
     */
    private boolean usePicReplaceVideo = false;
    /**
     * Paths of kept segments in recording order, which is also the order mergeVideos passes them
     * on.
     */
    private List<String> segmentPaths = new ArrayList<>();
    private IEncodeInterface encoder;
    //录像结果接收
    private VideoRecorderCallBack recorderCallBack = new VideoRecorderCallBack() {
        @Override
        public void onVideoStop(final String path) {
            Logger.debug("CameraControlView", "onVideoStop = " + path + "  mUsePicReplaceVideo "
                            + usePicReplaceVideo);
            // Without an activity there is no UI thread to post to, so the result is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null path means saving failed. The encoder is stopped and
                    // finished, and the listener is told the recording failed.
                    if (!TextUtils.isEmpty(path)) {
                        File f = new File(path);
                        // A cancelled recording: the file is removed and the flag is reset, so the
                        // next recording is kept normally.
                        if (usePicReplaceVideo) {
                            if (f.exists()) {
                                f.delete();
                            }
                            usePicReplaceVideo = false;
                        } else {
                            // Only a file that exists and has at least one byte counts as a
                            // segment; a missing or empty file is reported as a failed result.
                            if (f.exists() && f.length() > 0) {

                                addSegment(path);
                                // attachEdgeTime appears to signal the encoder's maximum duration
                                // (60 s as set in initCamera); the listener then gets
                                // onRecordMaxDuration with this segment's path.
                                if (encoder != null
                                        && encoder.attachEdgeTime()) {
                                    Logger.debug("CameraControlView",
                                            "到了最长时间了,直接跳转");
                                    if (cameraControlListener != null) {
                                        cameraControlListener.onRecordMaxDuration(path);
                                    }
                                }
                                // This early return skips the reset below, so the callback stays
                                // registered after a kept segment.
                                return;
                            } else if (cameraControlListener != null) {
                                // 保存视频出错了 退出录像
                                cameraControlListener.onRecordResult(false);
                            }
                        }
                    } else {
                        Logger.error("CameraControlView", "Save Video Failed !!!");
                        if (encoder != null) {
                            encoder.stopRecord();
                            encoder.finish();
                        }
                        if (cameraControlListener != null) {
                            // 保存视频出错了 退出录像
                            cameraControlListener.onRecordResult(false);
                        }
                    }
                    // Every other outcome unregisters the callback, and startRecording registers
                    // it again for the next segment.
                    setVideoRecorderCallBack(null);
                }
            });
        }

        @Override
        public void onProcess(final long progress) {
            // Progress is posted to the UI thread only while an activity exists.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraControlListener != null) {
                            cameraControlListener.onRecordProgress(progress);
                        }
                    }
                });
            }
        }
    };
    private OnRecorderErrorListener recorderErrorListener = new OnRecorderErrorListener() {
        @Override
        public void onVideoError(int what, int extra) {
            Log.e("CameraControlView", "video Error what=" + what
                            + ",extra=" + extra);
        }

        @Override
        public void onAudioError(int what, String message) {
            Log.e("CameraControlView", "audio what=" + what
                            + ",message=" + message);
        }
    };

    public FaceCameraView(Context context) {
        this(context, null);
    }

    public FaceCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException when the view is inflated with a Context that is not an
        // Activity.
        this.activity = (Activity) context;
    }

    /**
     * Style 0 selects the VIDEO session type and any other value selects PICTURE. The new type is
     * used by the next startSession, for example on resume or through restartCamera.
     */
    public void setStyle(int style) {
        if (this.style != style) {
            this.style = style;
            if (this.style == 0) {
                sessionType = SessionType.VIDEO;
            } else {
                sessionType = SessionType.PICTURE;
            }
        }
    }

    public int getStyle() {
        return style;
    }

    /**
     * A ratio of 1 is stored as (double)(4.0F/3), which is exactly the float value
     * applyPreviewRatio computes for a 4:3 point, so a later 4:3 call finds the ratio unchanged
     * and only recalculates the viewport.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio == 1) {
            aspectRatio = 4.0F / 3; // 1:1 按 4:3 处理
        }

        this.aspectRatio = aspectRatio;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseHandler() {
        if (cameraController instanceof Camera2Imp && cameraHandler != null) {
            cameraHandler.getLooper().quitSafely();
            cameraHandler = null;
        }
    }

    public void initCamera() {
        // This local width is passed to Camera1Imp and uses ScreenSizeUtil dimensions, while the
        // videoWidth field below is computed from AppUsageUtils sizes.
        int videoWidth = VideoTacticsManager.getFitVideoSize(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight()).getVideoWidth();
        // The picture size is set to 1080 before the controller is built; startSession sets it
        // again for picture sessions.
        CameraSizeConfig.getInstance().setPictureSize(1080);
        cameraController = new Camera1Imp(getContext(), this, this,
                true, videoWidth);
        displayOrientation = CameraOrientationUtils.getDisplayOrientation(getContext());
        cameraController.setDisplayOrientation(displayOrientation);
        cameraController.setFacing(Facing.FRONT);

        // The listener is created here but only enabled in resumeCamera and disabled in onPause.
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int newOrientation) {
                // ORIENTATION_UNKNOWN (device flat or sensor unsure) is ignored, so the last known
                // orientation stays in effect.
                if (newOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                deviceRotation = newOrientation;
                // The rounded orientation goes to the renderer, the controller and the listener in
                // that order, and each one gets the same value.
                deviceOrientation = OrientationUtils.roundOrientation(newOrientation, deviceOrientation);
                setDeviceRotation(deviceOrientation, sensorOrientation);
                if (cameraController != null) {
                    cameraController.setDeviceOrientation(deviceOrientation);
                }
                if (cameraControlListener != null) {
                    cameraControlListener.onDeviceOrientationChanged(deviceOrientation);
                }
            }
        };

        // The maximum recording length is 60 × 1000 = 60000 ms.
        encoder = getEncoder();
        if (encoder != null) {
            encoder.setMaxRecordDuration(60 * 1000);
        }
        // View and screen sizes both start from the full display size; onSizeChanged and
        // applyPreviewRatio later update viewHeight.
        ScreenSize dispSize = AppUsageUtils.getScreenSize(getContext());
        viewWidth = dispSize.getWidth();
        viewHeight = dispSize.getHeight();
        screenHeight = dispSize.getHeight();
        screenWidth = dispSize.getWidth();
        this.videoWidth = VideoTacticsManager.getFitVideoSize(screenWidth, screenHeight).getVideoWidth();
        requestLayout();
    }


    public void resumeCamera(boolean force) {
        // The superclass resumes first, so the renderer is ready before a session is started
        // again.
        super.onResume();

        Log.d("CameraControlView", "onResume.");
        // A session is restarted only when onPause ran before and force is true. The flag is
        // cleared in both cases, so a resume without force drops the pending restart.
        if (restartOnResume && force) {
            startSession(sessionType);
        }
        restartOnResume = false;

        // Re-applies the stored video width without the second option each time the view resumes.
        setVideoWidth(videoWidth, false);
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        // The camera is closed and rendering paused so the device is released while the host is in
        // the background.
        super.onPause();

        Log.d("CameraControlView", "onPause.");
        if (cameraController != null) {
            cameraController.closeCamera();
        }
        pauseRender();
        // Marks that resumeCamera(true) has to reopen the camera with the current sessionType.
        restartOnResume = true;
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Shrinks the given SurfaceLayout to 1×1 pixels and hands its holder to Camera1Imp; the
     * visible image comes from the render view, which layoutRenderView sizes to the whole view.
     * The layout params must be RelativeLayout params or the cast fails.
     */
    public void addSurfaceCallback(SurfaceLayout sv) {
        Log.d("CameraControlView",
                "addSurfaceCallBack  start");
        if (sv != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
            params.width = 1;
            params.height = 1;
            sv.setLayoutParams(params);
        }

        sv.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("CameraControlView",
                        "addSurfaceCallBack  surface create");
                surfaceHolder = holder;
                if (cameraController != null && cameraController instanceof Camera1Imp) {
                    ((Camera1Imp) cameraController).initSurface();
                    ((Camera1Imp) cameraController).setSurfaceHolder(surfaceHolder);
                }

                // Preview is started from here for any controller that is not a Camera2Imp.
                if (cameraController != null && !(cameraController instanceof Camera2Imp)) {
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {

                Log.d("CameraControlView",
                        "addSurfaceCallBack  surface change");
                // Camera1Imp gets the holder again after a format or size change; no preview
                // restart happens here.
                surfaceHolder = holder;
                if (cameraController != null && cameraController instanceof Camera1Imp) {
                    ((Camera1Imp) cameraController).setSurfaceHolder(surfaceHolder);
                }
                TraceUtils.log("CameraControlView", "surfaceChanged");
            }

        });
    }

    public void setCameraControlListener(CameraControlListener listener) {
        this.cameraControlListener = listener;
    }


    /**
     * Chooses the preview short-side size. 1080 needs a screen short side of at least 1080, API 21
     * or newer and OpenGL ES 3.0. 720 needs a short side of at least 720 and total memory of at
     * least memLowEndGb GiB (1.0 gives 1073741824 bytes). Anything else gets 480. Example: a
     * 1080-wide screen without ES 3.0 but with 2 GiB gets 720.
     */
    private int getFitPreviewSize() {
        int preview;

        int shortSide = Math.min(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());

        boolean supportCamera2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        boolean supportsGles30 = BZOpenGlUtils.detectOpenGLES30(getContext());
        BZCPUTool.getMaxCpuFreq();

        long totalMemory = BZCPUTool.getTotalMemory(context);
        if (shortSide >= 1080 && supportCamera2 && supportsGles30) {
            preview = 1080;
        } else  if (shortSide >= 720 && totalMemory >= memLowEndGb * 1024 * 1024 *1024) {
            preview = 720;
        } else {
            preview = 480;
        }

        return preview;
    }

    public void startSession(SessionType sType) {
        // Service settings are re-read on every session start, so config changes apply at the next
        // open.
        previewStatConfig = ServiceConfigManager.getInstance().getConfig("camerapreview", "on");

        String cpuHighFreq = ServiceConfigManager.getInstance().getConfig("cameracpuhighend", "2100000");
        String cpuLowFreq = ServiceConfigManager.getInstance().getConfig("cameracpulowend", "1024000");
        String memHighGb = ServiceConfigManager.getInstance().getConfig("cameramemhighend", "2");
        String memLowGb = ServiceConfigManager.getInstance().getConfig("cameramemlowend", "1");

        // Integer.valueOf and Float.valueOf throw NumberFormatException if a configured value is
        // not numeric, and that ends startSession before the camera is opened.
        cpuHighEndFreq = Integer.valueOf(cpuHighFreq);
        cpuLowEndFreq = Integer.valueOf(cpuLowFreq);
        memHighEndGb = Float.valueOf(memHighGb);
        memLowEndGb = Float.valueOf(memLowGb);

        if (cameraController != null) {
            // A video session opens the camera with a PICTURE session and skips the preview size,
            // ratio and listener setup done for pictures.
            if (sType == SessionType.VIDEO) {
                cameraController.openCamera(SessionType.PICTURE);
            } else if (sType == SessionType.PICTURE) {
                // Preview size, ratio and listener must be set before openCamera so the controller
                // opens with them.
                int previewSize = getFitPreviewSize();
                CameraSizeConfig.getInstance().setPictureSize(1080);
                CameraSizeConfig.getInstance().setPreviewSize(previewSize);
                cameraController.setPreviewRatio(previewRatio);
                cameraController.setOnPreViewListener(previewListener);
                cameraController.openCamera(sType);
            }

            // The render view gets the same statistics listener as the controller.
            if (renderView != null) {
                renderView.setOnPreViewListener(previewListener);
            }
        }
    }

    /**
     * Synchronized so that surface callbacks and resumePreview do not set the holder and start the
     * preview at the same time on this view.
     */
    private synchronized void startPreview() {
        if (cameraController != null) {
            if (cameraController instanceof Camera1Imp) {
                ((Camera1Imp) cameraController).setSurfaceHolder(surfaceHolder);
            }
            cameraController.startPreview();
        }
    }

    public void stopPreview() {
        if (cameraController != null) {
            cameraController.stopPreview();
        }
    }

    public void setFlashMode(String modeValue) {
        if (cameraController != null) {
            cameraController.setFlash(Flash.fromValue(modeValue));
        }
    }

    //开始预览
    public void resumePreview() {
        startPreview();
    }

    public boolean isSwitchingCamera() {
        if (cameraController != null) {
            return cameraController.isSwitchingCamera();
        }
        return false;
    }

    /**
     * The render view's frame is reset before the switch begins.
     */
    public void switchCamera() {
        if (renderView != null) {
            renderView.resetFrame();
        }
        if (cameraController != null) {
            cameraController.switchCamera();
        }
    }

    public boolean needAutoFocusCall() {
        if (cameraController != null) {
            return cameraController.needAutoFocusCall();
        }
        return false;
    }

    public void autoFocus() {
        if (cameraController != null) {
            cameraController.autoFocus();
        }
    }

    public void manualFocus(float x, float y) {
        if (cameraController != null) {
            cameraController.manualFocus(x, y);
        }
    }


    public void setFocusArea(Rect area) {
        if (cameraController != null) {
            cameraController.setFocusArea(area);
        }
    }

    public boolean isSupportFocusArea() {
        if (cameraController != null) {
            return cameraController.isSupportFocusArea();
        }
        return false;
    }

    /**
     * The camera counts as usable only when a controller exists, no switch is in progress, and its
     * state is neither snapshot-in-progress nor preview-stopped. capture, recording, restartCamera
     * and onDetect2D all depend on this check.
     */
    public boolean isCameraAvailable() {
        if (cameraController == null) {
            return  false;
        }
        if (cameraController.isSwitchingCamera()) {
            return false;
        }
        if (cameraController.getCameraState() != CameraState.STATE_SNAPSHOT_IN_PROGRESS
                && cameraController.getCameraState() != CameraState.STATE_PREVIEW_STOPPED) {
            return true;
        } else {
            return false;
        }
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    /**
     * Returns false without doing anything when the camera is not available. Otherwise the
     * orientation is computed and set before the capture request, and then the sticker manager
     * gets a snapshot of the current preview state for later re-rendering.
     */
    public boolean capture() {
        if (cameraController != null) {
            if (isCameraAvailable()) {
                picOrientation = computePictureOrientation();
                cameraController.setPictureOrientation(picOrientation);
                cameraController.capturePicture();
                updateStickerManager();
                return true;
            }
        }
        return false;
    }

    // 拍照返还
    @Override
    public void onPictureTaken(byte[] bytes) {
        if (cameraControlListener != null) {
            cameraControlListener.onPictureTaken(bytes);
        }
    }


    /**
     * Reads collageInfo from the activity, so the activity must be a CameraActivity; a collage
     * means more than one cell.
     */
    private int computePictureOrientation() {
        CollageInfo collageInfo = ((CameraActivity) activity).collageInfo;
        boolean isCollageImg = collageInfo != null && collageInfo.getCount() > 1;
        // Example: picture rotation 270 with offset -90 gives 180, and a sum of -90 becomes 270
        // after adding 360. Collage pictures use device orientation 0, so device tilt does not
        // affect them.
        int shotRotation =
                CameraUtil.getPictureRotation(getCameraId(), deviceOrientation) + cameraSettings.getRotationOffset(getCameraId());

        // Adding 360 before the modulo keeps results from a negative offset in the 0–359 range.
        shotRotation = (shotRotation + 360) % 360;
        // Collage image is not processed by rotating.
        return isCollageImg ? (cameraSettings.getRotationOffset(getCameraId()) + CameraUtil.getPictureRotation(getCameraId(), 0)) % 360 : shotRotation;
    }


    /**
     * Height over width, for example 720/960 = 0.75; 0.75 is also the fallback when finalWidth is
     * 0.
     */
    public float getFinalAspectRatio() {
        return (finalWidth != 0) ? (float) finalHeight / finalWidth : 0.75F;
    }

    /**
     * Copies the state a saved picture needs to match the preview into the CameraStickerManager
     * singleton: rotation, mirroring, size, sticker, face data and face-shape strengths.
     * setEngineSticker reads this back through getSaveInfo.
     */
    private void updateStickerManager() {
        CollageInfo collageInfo = null;
        if (activity != null && (activity instanceof CameraActivity)) {
            collageInfo = ((CameraActivity) activity).collageInfo;
        }
        CameraStickerManager instance = CameraStickerManager.getInstance();
        // Collages take the picture rotation and single shots take the sticker rotation; the
        // aspect ratio is the same in both cases.
        if (collageInfo != null && collageInfo.getCount() > 1) {
            instance.setAspect(getFinalAspectRatio());
            instance.setRotation(this.getPicRotation());
        } else {
            instance.setAspect(this.getFinalAspectRatio());
            instance.setRotation(this.getStickerRotation());
        }
        instance.setIsPreviewMirror(isPreviewMirror());
        instance.setIsSaveMirror(isSaveMirror());
        instance.setPreviewRotation(DetectUtils.PREVIEW_DEGREE);
        instance.setIsFrontCamera(isFrontCamera);
        instance.setPreViewSize(finalWidth, finalHeight);
        instance.setCurrentStickerRes(getStickerDir());
        if (getEngine() != null) {
            instance.setCurrentShow(getEngine().getCurrentShow());
        }
        instance.setMarks(faceMarks);
        instance.setEulerAngel(faceEulerAngles);
        instance.setFaceRect(getFaceRect());
        instance.setPicOrientation(picOrientation);
        if (renderView != null) {
            instance.setFacialShapeLevel(renderView.getFacialShapeLevel());
        }
        instance.setSlimFaceStrength(this.getSlimFaceStrength());
        instance.setEnlargeEyeStrength(this.getEnlargeEyeStrength());
    }

    public int getStickerRotation() {
        // Sums the surface and image rotations modulo 360, for example 270 + 180 = 450 becomes 90.
        // The render view must exist, or this throws NullPointerException.
        return (surfaceRotation + renderView.getImageRotation()) % 360;
    }

    /**
     * 获取拍照图的旋转角度
     */

    public int getPicRotation() {
        // Example: image rotation 90 with IMAGE_ORIENT 270 gives 360 % 360 = 0.
        return (renderView.getImageRotation() + DetectUtils.IMAGE_ORIENT) % 360;
    }

    public String getFlashState() {
        String flashValue;
        if (cameraController != null) {
            flashValue = cameraController.getFlash().getStringValue();
        } else {
            // Without a controller the flash is reported as AUTO.
            flashValue = Flash.AUTO.getStringValue();
        }
        return flashValue;
    }


    public int getPicOrientation() {
        return this.picOrientation;
    }

    public CameraState getCameraState() {
        if (cameraController != null) {
            return cameraController.getCameraState();
        }
        // Without a controller the state is reported as preview stopped.
        return CameraState.STATE_PREVIEW_STOPPED;
    }

    @Override
    public void onSurfaceDestroyed() {
        previewStarted = false;
    }

    @Override
    public void onSurfacePrepared() {
        previewStarted = true;
        if (cameraControlListener != null) {
            cameraControlListener.onPreviewStarted();
        }
    }

    @Override
    public void onCameraOpened() {
        if (cameraController == null) {
            return;
        }
        // The camera id is refreshed before calcViewPort and applyCameraRotation, which read
        // controller data for the camera that was just opened.
        cameraSettings.flashSupported = cameraController.isFlashSupport();
        cameraId = cameraController.getCameraId();
        calcViewPort();
        applyCameraRotation();
        // The default face region is the centre half of the frame in normalized 0–1 coordinates.
        setFaceRect(new RectF(0.25f, 0.25f, 0.75f, 0.75f));
    }

    /**
     * Computes the display rotation for the current camera and passes it, with mirroring, to the
     * renderer and the listener. It also refreshes the detection orientation globals and
     * sensorOrientation.
     */
    private void applyCameraRotation() {
        if (cameraController ==  null) {
            return;
        }

        int rotation =
                CameraUtil.getDisplayRotation(cameraController.getFacing(), cameraController.getCameraOrientation()
                        , displayOrientation);

        boolean mirror = false;
        if (cameraController.getFacing() == Facing.FRONT) {
            mirror = true;
            // Front cameras get 180 more degrees and mirroring, with the front-mirror setting from
            // AppSettings. The sum is not reduced here: 90 becomes 270, and 270 becomes 450.
            rotation += 180;
            setSurfaceRotation(rotation, true, cameraSettings.isFrontMirror());
        } else {
            setSurfaceRotation(rotation, false, false);
        }
        updateDetectOrientation();
        // sensorOrientation is updated here, after the surface rotation, and the orientation
        // listener reads it on its next event.
        sensorOrientation = cameraController.getCameraOrientation();

        if (cameraControlListener != null) {
            cameraControlListener.onSurfaceRotation(rotation, mirror);
        }
    }

    @Override
    public void onCameraOrientationChanged(int cameraOrientation) {
        if (cameraControlListener != null) {
            cameraControlListener.onCameraOrientationChanged(cameraOrientation);
        }
    }

    // 聚焦返还
    @Override
    public void onFocusPoint(PointF point) {
        if (cameraControlListener != null) {
            cameraControlListener.onFocus(point.x, point.y);
        }
    }

    @Override
    public void onFocusComplete() {
        // A capture waiting for focus is finished by the activity's takePicture once focusing
        // completes; this cast requires a CameraActivity.
        if (cameraController != null && cameraController.getCameraState() ==
                CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            ((CameraActivity) activity).takePicture();
        }
    }


    public int getFlashStateIndex() {
        return flashStateIndex;
    }

    public void setFlashStateIndex(int flashStateIndex) {
        this.flashStateIndex = flashStateIndex;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * With fewer than two cameras the requested id is replaced by the default. The id is stored
     * and applied only while a controller exists.
     */
    public void setCameraId(int cameraId) {
        if (Camera.getNumberOfCameras() < 2) {
            cameraId = CameraUtil.getDefaultCameraId();
        }
        if (cameraController != null) {
            this.cameraId = cameraId;
            cameraController.setFacing(Facing.fromValue(cameraId));
        }
    }

    /*--------------------------Video--------------------------*/

    public boolean isFrontFlashOn() {
        return (cameraController != null &&
                cameraController.getFacing() == Facing.FRONT &&
                cameraController.getFlash() == Flash.ON);
    }

    /**
     * Without RECORD_AUDIO the permission is requested (request code 4) and the encoder is reset
     * and stopped instead of recording. The controller must exist, because its flash is read
     * without a null check.
     */
    public void startRecordVideo(boolean recording) {
        if (PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            // Flash ON on the back camera becomes TORCH, so the light stays on during recording.
            if (cameraController.getFlash() == Flash.ON
                    && cameraController.getFacing() == Facing.BACK) {
                setFlashMode(Flash.TORCH.getStringValue());
            }
            checkStorageAndRecord(recording);
        } else {
            PermissionUtils.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            if (encoder != null) {
                encoder.resetRecord();
                encoder.stopRecord();
            }
        }
    }

    /**
     * Without CAMERA permission the permission is requested (request code 1) and nothing starts.
     */
    private void checkStorageAndRecord(boolean recording) {
        if (PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            long availableSpace = StorageUtils.getAvailableSpace();
            // 10 × 1024 × 1024 = 10485760 bytes; free space equal to that limit already counts as
            // full.
            if (availableSpace <= 10 * 1024 * 1024) {
                new StorageFullDialog(activity).show();
                return;
            }
            if (!isCameraAvailable()) {
                return;
            }

            startRecording();

        } else {
            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * When the encoder reports its edge time, the recording is treated as complete: the listener
     * gets a positive result and no new segment starts.
     */
    private void startRecording() {
        if (encoder != null && encoder.attachEdgeTime()) {
            if (cameraControlListener != null) {
                cameraControlListener.onRecordResult(true);
            }
            return;
        }

        if (cameraControlListener != null) {
            cameraControlListener.onRecordStart();
        }

        // Clears any pending cancel, so this segment's file is kept when it stops.
        usePicReplaceVideo = false;

        // Callbacks are registered again for each segment, since onVideoStop unregisters its own
        // callback after most results.
        setVideoRecorderCallBack(recorderCallBack);
        setOnRecorderErrorListener(recorderErrorListener);

        // Duration is measured from this segment's start, and recordDuration is reset until it
        // stops.
        recordStartTime = System.currentTimeMillis();
        recordDuration = null;

        startRecord(CameraUtil.getVideoPath(context.getApplicationContext()));
    }

    public void stopRecordVideo(boolean recording) {
        // Mirrors startRecordVideo: a back camera whose flash reads ON is switched OFF. The
        // controller must not be null.
        if (cameraController.getFlash() == Flash.ON
                && cameraController.getFacing() == Facing.BACK) {
            setFlashMode(Flash.OFF.getStringValue());
        }

        setRecording(recording);
    }




    /**
     * true stops and keeps the segment; false cancels it. Without RECORD_AUDIO nothing happens,
     * matching startRecordVideo, which never started recording in that case.
     */
    private void setRecording(boolean recording) {
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        if (recording) {

            stopRecord();
            recordStopTime = System.currentTimeMillis();
            // Whole seconds, truncated: 12345 ms gives "12".
            recordDuration = "" + (int) ((recordStopTime - recordStartTime) / 1000);
            usePicReplaceVideo = false;

        } else {
            // Marks the next stopped file for deletion, then stops and resets the encoder and
            // removes both callbacks before cancelling in the render view. The encoder is used
            // without a null check here.
            usePicReplaceVideo = true;
            encoder.stopRecord();
            encoder.resetRecord();
            setVideoRecorderCallBack(null);
            setOnRecorderErrorListener(null);
            //取消

            cancelRecord();
            if (cameraControlListener != null) {
                cameraControlListener.onRecordCancel();
            }
        }
    }

    public void cancelRecord() {
        if (renderView != null) {
            renderView.cancelRecord();
        }
    }

    /**
     * Add camera video to list.
     *
     * @param path The video path.
     */
    private void addSegment(String path) {
        if (segmentPaths.isEmpty()) {
            RecordStateManager.getInstance().onSegmentAdded();
        }

        if (cameraControlListener != null) {
            cameraControlListener.onRecordResult(true);
        }

        segmentPaths.add(path);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug("CameraControlView", "onSizeChanged !! w="
                + w + "--h=" + h +"--oldw=" + oldw + "--oldh=" + oldh);
       // A view height that differs from the screen height is taken as a visible navigation bar.
       NavigationBarUtils.setHasNavigationBar(h != screenHeight);

       viewHeight = h;

        if (previewRatio != null && previewRatio.y != 0
                && oldw != 0) {
            Logger.info("CameraControlView", "铺满全屏");
        }
    }

    @Override
    protected void layoutRenderView() {
        // The render view always fills the whole view; calcViewPort positions the image inside it.
        renderView.layout(0, 0, getWidth(), getHeight());
    }


    public void setCameraState(CameraState state) {
        if (cameraController != null) {
            cameraController.setCameraState(state);
        }
    }


    /**
     * Passes no explicit viewport; the viewport is always computed in calcViewPort.
     */
    public boolean setPreviewRatio(Point ratio, int offset, boolean reset) {
        return applyPreviewRatio(ratio, offset, null, reset);
    }

    protected boolean applyPreviewRatio(Point ratio, int offset, Rect viewport, boolean reset) {
        Logger.debug("CameraControlView", "setPreviewRatio " + ratio.toString());

        // Without a render view nothing changes and false is returned; true means the ratio was
        // applied.
        if (renderView == null) {
            return false;
        }

        viewHeight = AppSettings.getInstance().getViewHeight(context);
        previewRatio = ratio;
        previewOffset = offset;

        // A ratio equal to the screen's height:width is swapped for the view's own size. On a
        // 1080×1920 screen, 16:9 matches 1920/1080, so the crop becomes viewHeight:viewWidth and
        // fills the view.
        if ((previewRatio.x * 1.0 / previewRatio.y) == (screenHeight * 1.0 / screenWidth)) {
            previewRatio = new Point(viewHeight, viewWidth);
        }

        if (cameraController != null) {
            cameraController.setPreviewRatio(previewRatio);
        }

        // Uses the requested ratio, not the possibly swapped previewRatio, so the comparison with
        // aspectRatio stays stable across calls.
        float currentAspectRatio = (float) ratio.x / ratio.y;

        // Same ratio without reset: the viewport is recalculated on the open camera. A new ratio
        // or a reset restarts the camera so it can choose sizes for the new ratio.
        if (aspectRatio == currentAspectRatio &&
                !reset) {
            calcViewPort();
        } else {
            restartCamera();
        }

        aspectRatio = currentAspectRatio;
        return true;
    }

    private int previewWidth;
    private int previewHeight;

    /**
     * Fits the preview ratio inside the camera preview size, rounds the result to multiples of 4,
     * then scales it to the view and places it. Example: preview 1280×720 with ratio 4:3 gives
     * 960×720 and aspect 0.75; on a 1080×1920 view sizeRatio is 0.75/0.5625 ≈ 1.33, so the port is
     * 1080 wide and 1440 tall; with offset 0, y = 1920 − 1440 = 480 and x = 0.
     */
    public void calcViewPort() {
        if (previewRatio == null || previewRatio.x == 0 || previewRatio.y == 0
                || viewWidth == 0 || viewHeight == 0) {
            Logger.error("CameraControlView", "calcViewPort param is error");
            return;
        }

        if (cameraController == null) {
            return;
        }

        previewWidth = cameraController.getPreviewWidth();
        previewHeight = cameraController.getPreviewHeight();

        Logger.info("CameraControlView", "先以height为标准计算");
        int tempHeight = previewHeight;
        // Height is tried first: 720 × 16/9 = 1280 fits a 1280-wide preview. A ratio wider than
        // the preview falls through to the width-based branch.
        int tempWidth = (int) (previewHeight * 1.0f * previewRatio.x / previewRatio.y);

        if (tempWidth > previewWidth) {
            Logger.info("CameraControlView", "超出宽度了 以宽来计算");
            tempWidth = previewWidth;
            tempHeight = (int) (tempWidth * 1.0f * previewRatio.y / previewRatio.x);
        }

        // If the height still exceeds the preview, the whole preview size is used unchanged.
        if (tempHeight > previewHeight) {
            Logger.error("CameraControlView", "calcViewPort 未知尺寸错误 保持原样不变");

            tempHeight = previewHeight;
            tempWidth = previewWidth;
        }

        if (tempHeight == 0 || tempWidth == 0) {
            return;
        }

        // Integer division rounds down to a multiple of 4, for example 963 becomes 960.
        finalHeight = (tempHeight / 4) * 4;
        finalWidth = (tempWidth / 4) * 4;
        Log.d("CameraControlView", "calcViewPort final size mFinalWidth="
                + finalWidth + "--mFinalHeight=" + finalHeight);

        ViewPort viewport = new ViewPort();
        float portHeight, portWidth;
        float finalAspectRatio = (float) tempHeight / (float) tempWidth;
        // Above 1 the crop is relatively wider than the view, so the width is fixed to the view
        // width; otherwise the height is fixed to the view height. Adding 0.5 before the int cast
        // rounds to the nearest pixel.
        float sizeRatio = finalAspectRatio / ((float) viewWidth / (float) viewHeight);
        Log.d("CameraControlView", "mViewHeight=" + viewHeight);

        if (sizeRatio > 1.0) {
            portWidth = viewWidth;
            portHeight = portWidth / finalAspectRatio;
            portHeight += 0.5;
        } else {
            portHeight = viewHeight;
            portWidth = portHeight * finalAspectRatio;
            portWidth += 0.5;
        }

        viewport.width = (int) portWidth;
        viewport.height = (int) portHeight;

        //查看是否超出屏幕
        if (viewport.height > (viewHeight * 3 / 4) &&
                viewport.width < viewWidth) {
            // A port taller than three quarters of the view that is still narrower than the view
            // is stretched to the full width. With a 1920 view height the limit is 1440, and
            // exactly 1440 does not trigger it.
            viewport.width = viewWidth;
        }



        // A non-negative offset anchors the port that many pixels above the bottom edge; a
        // negative offset centres it.
        if (previewOffset >= 0) {
            viewport.y = viewHeight - previewOffset - viewport.height;
        } else {
            viewport.y = (int) ((viewHeight - viewport.height) / 2 + 0.5);
        }
        viewport.x = (int) ((viewWidth - viewport.width) / 2 + 0.5);

        Logger.info("CameraControlView",
                String.format(Locale.CHINESE, "View port: x=%d, y=%d, width=%d, height=%d",
                        viewport.x, viewport.y, viewport.width, viewport.height));

        // The rounded crop size, not the port size, becomes the renderer's preview size.
        super.setPreviewSize(finalWidth, finalHeight);
        if (renderView != null) {
            renderView.setViewPort(viewport);
        }

        // The listener's rectangle starts at previewOffset from the top and uses the port's width
        // and height, independent of the computed x and y.
        if (viewPortListener != null) {
            viewPortListener.onViewPortChanged(new RectF(0, previewOffset,
                    viewport.width, previewOffset + viewport.height));
        }
    }

    /**
     * The render view's frame is reset first. A usable camera is restarted in place; otherwise a
     * full session is started with the current sessionType.
     */
    private void restartCamera() {
        if (renderView != null) {
            renderView.resetFrame();
        }

        if (isCameraAvailable()) {
            cameraController.reStartCamera();
        } else {
            startSession(sessionType);
        }
    }

    /**
     * 删除录制的上一个视频
     */
    public void deleteLastSegment() {
        if (segmentPaths != null && segmentPaths.size() > 0) {
            segmentPaths.remove(segmentPaths.size() - 1);
        }
        if (encoder != null) {
            encoder.delVideo();
        }
        RecordStateManager.getInstance().onSegmentDeleted();
    }


    /**
     * Deletes every segment file and empties the list; onDestroy calls this, so unmerged segments
     * do not survive the view.
     */
    public void discardSegments() {
        //抛弃视频地址列表
        for (String path : segmentPaths) {
            File file = new File(path);
            file.delete();
        }
        segmentPaths.clear();
    }


    /**
     * 不删除文件，只清除地址列表
     */
    public void clearSegments() {
        segmentPaths.clear();
    }

    /**
     * merge videos .
     */
    public void mergeVideos(String stickerName) {

        if (segmentPaths.size() > 0) {
            final String mergedPath =
                    CameraUtil.getVideoPath(context.getApplicationContext());
            // The array keeps the merge input fixed even if the list changes while the merge runs.
            final String[] paths = new String[segmentPaths.size()];
            for(int i = 0; i < paths.length; i++) {
                paths[i] = segmentPaths.get(i);
                File file = new File(paths[i]);
                Logger.error("CameraControlView", "size = " + file.length() + "-----path = " + file.getAbsolutePath());
            }
            if (cameraControlListener != null) {
                cameraControlListener.onMergeStart();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    BZMedia.mergeVideo(paths, mergedPath, new BZMedia.OnActionListener() {
                        @Override
                        public void fail() {
                            Logger.debug("CameraControlView", "mergeFail");
                            // A failed merge deletes all segment files and empties the list, so a
                            // new recording starts from nothing.
                            for (String path : segmentPaths) {
                                File file = new File(path);
                                file.delete();
                            }
                            segmentPaths.clear();
                            if (cameraControlListener != null) {
                                cameraControlListener.onMergeEnd();
                            }
                        }

                        @Override
                        public void progress(float progress) {
                        }

                        @Override
                        public void success() {
                            // The listener receives the merged path and recordDuration, which
                            // holds the seconds of the last stopped segment; the segment files
                            // stay on disk while the list is cleared.
                            if (cameraControlListener != null) {
                                cameraControlListener.onMergeEnd();
                                cameraControlListener.onMergeSuccess(mergedPath, recordDuration);
                            }
                            segmentPaths.clear();
                        }
                    });

                }
            }).start();

        } else {
            Logger.debug("CameraControlView", "没有视频");
        }
        // The encoder is finished right away, without waiting for the merge thread.
        if (encoder != null) {
            encoder.finish();
        }
    }

    /*--------------------------Video--------------------------*/

    private int faceNum = 0;
    private boolean countingFaces = false;

    public int getFaceNum() {
        Logger.debug("FaceNum", "获取人脸数量：" + faceNum);
        return faceNum;
    }

    /**
     * Writes static DetectUtils fields, so every reader of those globals sees the orientation of
     * the camera opened last.
     */
    private void updateDetectOrientation() {
        if (cameraController == null) {
            return;
        }
        DetectUtils.IMAGE_ORIENT = CameraOrientationUtils.getCameraOrientation(
                getContext(), cameraController.getCameraId());

        DetectUtils.DISPLAY_ORIENT = CameraOrientationUtils.getDisplayOrientation(getContext());
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
    }

    @Override
    public void onCameraClosed() {
        // 不做处理
    }

    /**
     * Segment files are deleted and, for Camera2Imp, the handler looper quits after the superclass
     * cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        discardSegments();
        releaseHandler();
    }


	@Override
	public void onPreviewFrame(byte[] data, int width, int height) {
        // Each raw preview frame goes straight to the renderer with its size.
        setImage(data, width, height);
	}

    @Override
    public void onSurfaceCover(boolean cover) {
        // empty impl
    }

    /**
     * No crop region is provided; callers get null.
     */
    public Rect getCropRegion() {
        return null;
    }

    @Override
    public void startRecord(String path) {
        // Recording starts only when the camera is usable and the render surface reported it is
        // prepared; otherwise the call is ignored, with no callback.
        if (!isCameraAvailable() || !previewStarted) {
            return;
        }

        super.startRecord(path);
        // Face counting restarts with each new recording.
        faceNum = 0;
        countingFaces = true;
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        countingFaces = false;
    }

    @Override
    public void setBeauty(float value) {
        // The beauty strength goes to the inherited filter state and, when a filter surface
        // exists, to that surface too.
        super.setBeauty(value);

        RenderSurface surface = getFilterSurface();
        if (surface != null) {
            surface.setBeautyStrength(value);
        }
    }

    public void setBgmVolume(float volume) {
        if (renderView != null) {
            renderView.setBgmVolume(volume);
        }
    }

    private float[][] faceMarks2D = null;

    @Override
    public void onDetect2D(
            final float[][] marks, final float[][] eulerAngles, final float[][] marks66, final float[][] trans) {
        // Detections arriving while the camera is switching, capturing or stopped are dropped
        // before the superclass sees them.
        if (!isCameraAvailable()) {
            return;
        }
        super.onDetect2D(marks, eulerAngles, marks66, trans);
        this.faceMarks2D = marks;
        if (countingFaces && this.currentSticker != null) {
            // Only a frame with more faces than seen so far raises the count, so faceNum never
            // decreases during a recording.
            if (marks.length > faceNum) {
                faceNum = marks.length;
            }
        }

	}

    private float[][] marks3D = null;
    private float[][] marks3DCoords = null;
    private float[][] marks3DDepth = null;
    private float[]   eulerAngle = null;

    @Override
    public void onDetect3D(final float[][] marks, final float[][] coords,
                           final float[][] depth, final float[] eulerAngle) {
        // 3D results are stored here and copied to the sticker manager singleton, which uses them
        // for saved pictures.
        this.marks3D = marks;
        this.marks3DCoords = coords;
        this.marks3DDepth = depth;
        this.eulerAngle = eulerAngle;
        CameraStickerManager.getInstance().set3DInfo(
                this.marks3D, this.marks3DCoords, this.marks3DDepth, this.eulerAngle);
    }

    /**
     * Configures a separate engine to render a picture for saving: it copies the current filter
     * settings, then the sticker snapshot stored by updateStickerManager, with marks scaled by
     * fScale. With isSdcard the saved rotation is reused; otherwise the rotation comes from the
     * current image rotation plus IMAGE_ORIENT.
     */
    public void setEngineSticker(StickerRenderEngine engine, float fScale, boolean isSdcard) {
        engine.setBeauty(getBeauty());
        engine.setRotation(0, isSaveMirror());
        engine.setFilter(getFilter(),
                ((CameraActivity) activity).getFilterOption());
        engine.setPreviewRotation(0);
        engine.setParticles(getParticles());
        engine.setFilterStrength(getFilterStrength());
        engine.setVignette(getVignette());
        engine.setBlur(getBlur());
        engine.setBrightness(getBrightness());

        engine.setFaceRect(getFaceRect());

        CameraStickerManager instance = CameraStickerManager.getInstance();
        StickerSaveInfo saveInfo = instance.getSaveInfo();
        // The picture size must be set before the convert calls, since the scaled marks are
        // derived from the saved info.
        saveInfo.setPictureSize(engine.getPictureWidth(), engine.getPictureHeight());
        float[][] marks = saveInfo.getConvertMarks(fScale);
        float[][] marks66 = saveInfo.getConvert66Marks(fScale);
        float[][] marks3D = saveInfo.getConvert3DMarks(fScale);
        float[][] trans = saveInfo.getConvertTrans(fScale);
        if (renderView != null) {
            engine.setFacialShapeStrength(getFacialShapeStrength());

            if (engine != null) {
                engine.setSaveMode(true);
                if (isSdcard) {
                    if (saveInfo != null) {
                        engine.setRotation(saveInfo.getRotation(), isPreviewMirror());
                    }
                } else {
                    engine.setRotation((getImageRotation() + DetectUtils.IMAGE_ORIENT) % 360, isPreviewMirror());
                }

                // A mirrored preview uses the save-mirror setting; a preview that is not mirrored
                // always saves mirrored. Example: mirrored preview with save-mirror off gives
                // false.
                engine.setMirror(isPreviewMirror() ? isSaveMirror() : true);
                if (saveInfo != null) {
                    Point picSize = saveInfo.getConvertPictureSize(fScale);
                    // Preview and sticker rotations both come from the saved preview rotation, so
                    // stickers keep the orientation they had in the preview.
                    engine.setPreviewRotation(saveInfo.getPreviewRotation());
                    engine.setStickerRotation(saveInfo.getPreviewRotation());
                    engine.setFaceRect(saveInfo.getFaceRect());
                    engine.setPictureSize(picSize.x, picSize.y);
                    engine.setSticker(saveInfo.getCurrentStickerRes(), null);


                    // Face data is passed with the converted picture size, the scaled mark sets,
                    // the saved Euler angles and the saved image scale.
                    engine.setFaceInfo(null,
                            picSize.x, picSize.y,
                            marks, saveInfo.getEulerAngel(),
                            marks66, marks3D, trans,
                            saveInfo.getImageScale(), 0);

                    int[][] showWords = saveInfo.getCurrentShow();
                    if (showWords != null) {
                        engine.setCurrentShow(showWords);
                    }
                }
            }
        }

    }
}
