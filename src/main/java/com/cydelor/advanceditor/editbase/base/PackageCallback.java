/*
 * Single-method callback that ResourceListener.onPackageClick answers once it knows whether the
 * package is ready.
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * Told whether a resource package is ready to use.
 */
public interface PackageCallback {
    void onPackageResult(boolean ready);
}
