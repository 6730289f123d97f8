// Stand-in for the camera library's Camera2 controller: not stood in, as the camera view only creates Camera1Imp.
package com.ufoto.camerabase.camera2;

import com.ufoto.camerabase.base.CameraController;

public abstract class Camera2Imp implements CameraController {
}
