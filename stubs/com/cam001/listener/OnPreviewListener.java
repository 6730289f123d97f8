// Stand-in for the renderer's preview listener: the preview size from the camera, each frame drawn.
package com.cam001.listener;

public interface OnPreviewListener {

    void onPreviewSize(int width, int height);

    void onDrawFrame();
}
