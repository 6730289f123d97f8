// Stand-in for the media library's video size choice: the largest of 1080, 720 and 480 that the
// screen's short side holds.
package com.cydelor.bzmedia.recorder;

public class VideoTacticsManager {

    public static class VideoSize {
        private final int videoWidth;

        VideoSize(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public int getVideoWidth() {
            return videoWidth;
        }
    }

    public static VideoSize getFitVideoSize(int screenWidth, int screenHeight) {
        int shortSide = Math.min(screenWidth, screenHeight);
        return new VideoSize(shortSide >= 1080 ? 1080 : shortSide >= 720 ? 720 : 480);
    }
}
