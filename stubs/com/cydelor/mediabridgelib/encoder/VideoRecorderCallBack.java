// Stand-in for the recorder's callback: the time recorded, and the file when a segment ends ("" on failure).
package com.cydelor.mediabridgelib.encoder;

public interface VideoRecorderCallBack {

    void onVideoStop(String path);

    void onProcess(long progress);
}
