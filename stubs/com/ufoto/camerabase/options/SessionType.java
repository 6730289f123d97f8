// Stand-in for the camera library's session types.
package com.ufoto.camerabase.options;

public enum SessionType {
    PICTURE,
    VIDEO
}
