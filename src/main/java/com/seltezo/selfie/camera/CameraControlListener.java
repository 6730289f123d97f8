/*
 * Callbacks FaceCameraView sends to the screen registered as its listener: preview and picture
 * events, focus points, surface and orientation changes, each recording segment's life, and the
 * merge of the segments into one video.
 */
package com.seltezo.selfie.camera;

/** What FaceCameraView reports to its screen. The merge callbacks come on a background thread. */
public interface CameraControlListener {

    void onPreviewStarted();

    void onPictureTaken(byte[] jpeg);

    void onFocus(float x, float y);

    void onSurfaceRotation(int rotation, boolean mirror);

    void onCameraOrientationChanged(int cameraOrientation);

    void onDeviceOrientationChanged(int deviceOrientation);

    void onRecordStart();

    void onRecordProgress(long progress);

    /** A segment was kept (true), or recording failed (false). */
    void onRecordResult(boolean success);

    void onRecordMaxDuration(String path);

    void onRecordCancel();

    void onMergeStart();

    void onMergeEnd();

    void onMergeSuccess(String path, String duration);
}
