/*
 * An eagerly created process-wide singleton holding one flag. onSegmentAdded sets it and
 * onSegmentDeleted clears it; no count is kept, so one deletion clears it whatever else was added.
 */
package com.seltezo.selfie.record;

/** Whether the camera holds recorded segments, as the camera view reports them. */
public class RecordStateManager {

    private static final RecordStateManager instance = new RecordStateManager();

    private boolean hasSegments;

    public static RecordStateManager getInstance() {
        return instance;
    }

    public void onSegmentAdded() {
        hasSegments = true;
    }

    public void onSegmentDeleted() {
        hasSegments = false;
    }
}
