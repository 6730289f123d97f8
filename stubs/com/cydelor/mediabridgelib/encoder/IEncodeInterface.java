// Stand-in for the recorder's encoder (RenderSurface is it): segments and the length they may reach.
package com.cydelor.mediabridgelib.encoder;

public interface IEncodeInterface {

    void setMaxRecordDuration(int milliseconds);

    /** Whether the segments recorded so far reach the longest recording. */
    boolean attachEdgeTime();

    void stopRecord();

    /** Forgets the last segment's length. */
    void delVideo();

    /** Forgets every segment's length. */
    void resetRecord();

    void finish();
}
