/*
 * Single-method callback carrying the unlock outcome as a boolean.
 */
package com.cam001.base;

/**
 * Told whether the subscription dialog unlocked when it closes.
 */
public interface UnlockCallback {
    void onUnlock(boolean unlocked);
}
