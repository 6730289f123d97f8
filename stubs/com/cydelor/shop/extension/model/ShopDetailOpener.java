/*
 * Shop service stand-in: there is no shop service here, so a package's details can't be opened
 * and the package is never downloaded; the callback learns so.
 */
package com.cydelor.shop.extension.model;

import android.app.Activity;
import android.util.Log;

import com.cam001.base.ShopCallback;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class ShopDetailOpener {

    public ShopDetailOpener(Activity activity) {
    }

    public void open(ShopResourcePackageV2 pkg, boolean autoDownload, ShopCallback callback) {
        Log.d("ShopDetailOpener", "no shop service for " + pkg.name);
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
