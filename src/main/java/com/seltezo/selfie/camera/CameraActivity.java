/*
 * Runs a camera screen on FaceCameraView. onCreate wires the view, the buttons and the permission
 * request, onResume starts the picture session once and resumes the camera, and the
 * CameraControlListener callbacks update the UI. In style 1 (photo) the shutter captures, after an
 * autofocus when the view asks for one, and onPictureTaken writes the JPEG, has it scanned into
 * the gallery, then either returns its Uri to a from_web caller or shows a toast. In style 0
 * (video) the shutter starts or stops a segment, the recording flag follows the record callbacks,
 * and a merge started by Done or by the maximum duration ends in VideoSaver.
 */
package com.seltezo.selfie.camera;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cam001.collage.CollageInfo;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.util.PathUtils;
import com.cam001.util.PermissionUtils;
import com.seltezo.selfie.camera.view.FaceCameraView;
import com.seltezo.selfie.editor.save.MediaSaver;
import com.seltezo.selfie.editor.save.VideoSaver;
import com.ufoto.camerabase.options.CameraState;
import com.ufoto.camerabase.options.Flash;
import com.ufoto.camerabase.options.SessionType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen: FaceCameraView's preview, photos saved to the gallery (or handed back to a caller
 * that asked for one with from_web), and videos recorded in segments, merged and saved by VideoSaver.
 */
public class CameraActivity extends BaseActivity implements CameraControlListener, View.OnClickListener {

    /**
     * Cycle order for the flash button. The view keeps only an index into this array, and entry 0
     * labels the button before the first press.
     */
    private static final Flash[] FLASH_MODES = {Flash.OFF, Flash.ON, Flash.AUTO};

    /** Set when the camera shoots for a collage (shareActivityReturnType 4). */
    public CollageInfo collageInfo;

    private FaceCameraView cameraView;
    private Button shutterButton;
    private Button modeButton;
    private Button flashButton;
    private Button doneButton;
    private View videoBar;
    private View focusView;
    private TextView recordTimeView;
    /**
     * True when the caller wants the photo back; onPictureTaken then sets the result and finishes
     * instead of staying on the camera.
     */
    private boolean fromWeb;
    /**
     * Makes startSession run once across resumes, and lets onPause skip the view when no session
     * was ever started because camera permission was missing.
     */
    private boolean sessionStarted;
    /**
     * Set by onRecordStart and cleared by onRecordResult or onRecordCancel, not by the tap itself;
     * it picks start or stop on the shutter and locks the mode button.
     */
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        fromWeb = getIntent().getBooleanExtra("from_web", false);
        // Return type 4 creates a CollageInfo whose photo count comes from an integer resource.
        if (getIntent().getIntExtra("shareActivityReturnType", 0) == 4) {
            collageInfo = new CollageInfo(getResources().getInteger(R.integer.camera_collage_count));
        }

        cameraView = findViewById(R.id.camera_view);
        cameraView.setCameraControlListener(this);
        cameraView.initCamera();
        cameraView.addSurfaceCallback((SurfaceLayout) findViewById(R.id.camera_surface));
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus fires only when the finger lifts and the camera is available; returning
                // true consumes every event, so the view gets the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP && cameraView.isCameraAvailable()) {
                    cameraView.manualFocus(event.getX(), event.getY());
                }
                return true;
            }
        });

        shutterButton = findViewById(R.id.camera_shutter);
        modeButton = findViewById(R.id.camera_mode);
        flashButton = findViewById(R.id.camera_flash);
        flashButton.setText(getString(R.string.camera_flash, FLASH_MODES[0].getStringValue()));
        doneButton = findViewById(R.id.camera_done);
        videoBar = findViewById(R.id.camera_video_bar);
        focusView = findViewById(R.id.camera_focus);
        recordTimeView = findViewById(R.id.camera_record_time);
        // Every button listed here goes through this activity's onClick switch.
        int[] buttons = {R.id.camera_shutter, R.id.camera_mode, R.id.camera_flash, R.id.camera_switch,
                R.id.camera_cancel, R.id.camera_delete, R.id.camera_done};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        // Asks for both permissions if either is missing, with request code 1, which
        // onRequestPermissionsResult checks for.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)
                || !PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            if (!sessionStarted) {
                sessionStarted = true;
                cameraView.startSession(SessionType.PICTURE);
            }
            // Runs on every resume, including the first one, right after the session starts.
            cameraView.resumeCamera(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no session, for example while camera permission is still refused, there is no
        // camera to pause.
        if (sessionStarted) {
            cameraView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        cameraView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without the camera there is nothing to show; onResume opens it when granted.
        if (requestCode == 1 && !PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_shutter:
                onShutter();
                break;
            case R.id.camera_mode:
                // Ignored mid-recording. getStyle() == 1 means photo mode now, so a tap switches
                // to video, and from video back to photo.
                if (!recording) {
                    setVideoMode(cameraView.getStyle() == 1);
                }
                break;
            case R.id.camera_flash:
                // Advances through FLASH_MODES and wraps: at index 2 (AUTO), (2 + 1) % 3 = 0 gives
                // OFF.
                int index = (cameraView.getFlashStateIndex() + 1) % FLASH_MODES.length;
                cameraView.setFlashStateIndex(index);
                cameraView.setFlashMode(FLASH_MODES[index].getStringValue());
                flashButton.setText(getString(R.string.camera_flash, FLASH_MODES[index].getStringValue()));
                break;
            case R.id.camera_switch:
                cameraView.switchCamera();
                break;
            case R.id.camera_cancel:
                cameraView.stopRecordVideo(false);
                break;
            case R.id.camera_delete:
                cameraView.deleteLastSegment();
                break;
            case R.id.camera_done:
                // Merges the recorded segments; onMergeStart, onMergeSuccess and onMergeEnd report
                // the outcome.
                cameraView.mergeVideos(null);
                break;
        }
    }

    private void onShutter() {
        // Style 0 is video: the shutter stops a running segment or starts a new one, going by the
        // recording flag.
        if (cameraView.getStyle() == 0) {
            if (recording) {
                cameraView.stopRecordVideo(true);
            } else {
                cameraView.startRecordVideo(true);
            }
        } else if (cameraView.needAutoFocusCall()) {
            // onFocusComplete takes the picture.
            cameraView.setCameraState(CameraState.STATE_CAPTURE_AFTER_FOCUSED);
            cameraView.autoFocus();
        } else {
            takePicture();
        }
    }

    /**
     * The mode and shutter labels name the action a tap would take next, and the segment bar is
     * shown only in video.
     */
    private void setVideoMode(boolean video) {
        cameraView.setStyle(video ? 0 : 1);
        modeButton.setText(video ? R.string.camera_mode_photo : R.string.camera_mode_video);
        shutterButton.setText(video ? R.string.camera_record : R.string.camera_shoot);
        videoBar.setVisibility(video ? View.VISIBLE : View.GONE);
    }

    public void takePicture() {
        cameraView.capture();
    }

    /** No filter runs in the camera: the option stays 0. */
    public int getFilterOption() {
        return 0;
    }

    @Override
    public void onPreviewStarted() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        flashButton.setVisibility(appSettings.flashSupported ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPictureTaken(byte[] jpeg) {
        // The file name comes from the current time in milliseconds. On a write failure the method
        // returns after the toast, so nothing is scanned and a from_web caller gets no result yet.
        File file = new File(PathUtils.getPhotoSavePath(System.currentTimeMillis()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Toast.makeText(this, R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.fromFile(file);
        // Asks the media scanner to index the new file so the gallery lists it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        if (fromWeb) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        } else {
            Toast.makeText(this, R.string.camera_saved, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFocus(float x, float y) {
        // Centres the marker on the touch: at x = 300 with an 80 px marker, setX gets 260.
        focusView.setX(x - focusView.getWidth() / 2f);
        focusView.setY(y - focusView.getHeight() / 2f);
        focusView.setVisibility(View.VISIBLE);
        // Hides the marker again 1000 ms after it is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusView.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    @Override
    public void onSurfaceRotation(int rotation, boolean mirror) {
    }

    @Override
    public void onCameraOrientationChanged(int cameraOrientation) {
    }

    @Override
    public void onDeviceOrientationChanged(int deviceOrientation) {
    }

    @Override
    public void onRecordStart() {
        recording = true;
        shutterButton.setText(R.string.camera_stop);
    }

    @Override
    public void onRecordProgress(long progress) {
        // Integer division drops the remainder: 2500 shows as 2.
        recordTimeView.setText(getString(R.string.camera_record_time, progress / 1000));
    }

    @Override
    public void onRecordResult(boolean success) {
        recording = false;
        shutterButton.setText(R.string.camera_record);
        if (!success) {
            Toast.makeText(this, R.string.camera_record_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRecordMaxDuration(String path) {
        // Reaching the maximum duration merges the segments, the same as tapping Done.
        cameraView.mergeVideos(null);
    }

    @Override
    public void onRecordCancel() {
        recording = false;
        shutterButton.setText(R.string.camera_record);
        recordTimeView.setText("");
    }

    @Override
    public void onMergeStart() {
        doneButton.setEnabled(false);
    }

    @Override
    public void onMergeEnd() {
        // Merge callbacks arrive on a background thread, so view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doneButton.setEnabled(true);
                recordTimeView.setText("");
            }
        });
    }

    @Override
    public void onMergeSuccess(final String path, String duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saves the merged file through VideoSaver; a null savedPath means the save failed
                // and shows the failure toast.
                new VideoSaver().save(path, CameraActivity.this, new MediaSaver.SaveCallback() {
                    @Override
                    public void onSaved(String savedPath) {
                        Toast.makeText(CameraActivity.this, savedPath != null ? R.string.camera_saved
                                : R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
