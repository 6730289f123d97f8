// Stand-in for the camera library's data callback: the preview frames and pictures the camera hands over.
package com.ufoto.camerabase.callback;

public interface CameraDataCallback {

    void onPreviewFrame(byte[] data, int width, int height);

    void onPictureTaken(byte[] jpeg);
}
