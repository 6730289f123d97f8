// Stand-in for the camera library's camera states.
package com.ufoto.camerabase.options;

public enum CameraState {
    STATE_PREVIEW,
    STATE_PREVIEW_STOPPED,
    STATE_SNAPSHOT_IN_PROGRESS,
    STATE_CAPTURE_AFTER_FOCUSED
}
