/*
 * Lazily creates one instance under a class lock. onSubscribeSuccess stores the purchase's SKU
 * under "sku" in the private "subscribe" preferences, then marks AppSettings as subscribed and
 * hands it the purchase.
 */
package com.seltezo.selfie.subscribe;

import android.app.Activity;
import android.content.Context;

import com.cam001.selfie.AppSettings;
import com.cydelor.billing.util.Purchase;

/**
 * Keeps the subscription that billing reported as bought.
 */
public class SubscribeManager {

    private static SubscribeManager instance;

    public static synchronized SubscribeManager getInstance() {
        if (instance == null) {
            instance = new SubscribeManager();
        }
        return instance;
    }

    /**
     * The store's key for checking purchases; none ships with this build.
     */
    public String getPublicKey(Activity activity) {
        return "";
    }

    public void savePurchase(Activity activity, Purchase purchase) {
        activity.getSharedPreferences("subscribe", Context.MODE_PRIVATE).edit()
                .putString("sku", purchase.getSku()).apply();
    }

    public void onSubscribeSuccess(Activity activity, Purchase purchase) {
        savePurchase(activity, purchase);
        AppSettings.getInstance().setSubscribed(true);
        AppSettings.getInstance().setPurchase(purchase);
    }
}
