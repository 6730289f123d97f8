/*
 * Single-method answer to ResourceListener.onUnlock or onPurchase that reports whether the
 * resource was unlocked.
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * Told whether a paid resource was unlocked.
 */
public interface UnlockCallback {
    void onUnlock(boolean unlocked);
}
