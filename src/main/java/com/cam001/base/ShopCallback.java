/*
 * Single-method callback that reports a shop outcome as true or false.
 */
package com.cam001.base;

/**
 * Told whether the shop made a resource package ready (downloaded or bought).
 */
public interface ShopCallback {
    void onResult(boolean success);
}
