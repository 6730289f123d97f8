/*
 * Static helpers between the editors and the app. setup registers a local broadcast receiver for
 * an activity that hides its main ad when the pay-for-ad success action arrives, and release,
 * called with the same activity, unregisters it and drops it from the map. The other helpers turn
 * editor resources into shop Products, wrap an editor UnlockCallback in the app's UnlockCallback,
 * and wrap a PackageCallback in a ShopCallback that answers on the activity's UI thread.
 */
package com.seltezo.selfie.editor.advance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cam001.base.Product;
import com.cam001.base.ShopCallback;
import com.cydelor.advanceditor.editbase.base.PackageCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.UnlockCallback;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.seltezo.advanceeditor.view.EditorViewMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the editors to the app: a subscription bought while an editor is open hides its ad, and
 * the editor's resources and callbacks become the shop's and the subscription dialog's.
 */
public class EditorUtils {

    /**
     * Keyed by activity so release can find the receiver setup registered; each entry holds its
     * activity until release runs.
     */
    private static final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    public static void setup(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An activity that isn't an ActionCallback still gets a receiver, which does
                // nothing.
                if (activity instanceof EditorViewMain.ActionCallback) {
                    ((EditorViewMain.ActionCallback) activity).hideMainAd();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                new IntentFilter(activity.getPackageName() + ".pay.for.ad.success"));
        receivers.put(activity, receiver);
    }

    public static void release(Activity activity) {
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    public static Product toShopInfo(ResourceInfo resourceInfo) {
        return new Product(resourceInfo.getCategoryId(), resourceInfo.getResourceName());
    }

    public static List<Product> toShopInfoList(List<ResourceInfo> resourceInfos) {
        // Null in gives null out; an empty list gives an empty list.
        if (resourceInfos == null) {
            return null;
        }
        List<Product> products = new ArrayList<>();
        for (ResourceInfo resourceInfo : resourceInfos) {
            products.add(toShopInfo(resourceInfo));
        }
        return products;
    }

    public static com.cam001.base.UnlockCallback toCallback(final UnlockCallback callback) {
        // A null editor callback maps to null rather than to a wrapper.
        if (callback == null) {
            return null;
        }
        return new com.cam001.base.UnlockCallback() {
            @Override
            public void onUnlock(boolean unlocked) {
                callback.onUnlock(unlocked);
            }
        };
    }

    /** The shop's answer about the package, told to the editor on its screen's thread. */
    public static ShopCallback toPackageCallback(final Activity activity, ShopResourcePackageV2 pkg,
                                                 final PackageCallback callback) {
        return new ShopCallback() {
            @Override
            public void onResult(final boolean success) {
                // The shop may answer on any thread, so the result is posted to the activity's UI
                // thread; a null callback is checked there and the result is dropped.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPackageResult(success);
                        }
                    }
                });
            }
        };
    }
}
