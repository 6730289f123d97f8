// Stand-in for the media library's recorder error listener.
package com.cydelor.bzmedia.listener;

public interface OnRecorderErrorListener {

    void onVideoError(int what, int extra);

    void onAudioError(int what, String message);
}
