/*
 * Billing stand-in: no app store here. Setup succeeds; the store holds no purchase and no SKU
 * details until a test's own call (setPurchases, setSkuDetails) puts them there; a purchase flow
 * ends unpaid. Results come back on the main thread, as the store's would.
 */
package com.cydelor.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingHelper {

    public interface BillingListener {
        void onInitFinished(boolean success, int code);

        void onQueryInventoryFinished(boolean success, Inventory inventory, int code);

        void onPurchaseFinished(boolean success, Purchase purchase, int code);

        void onConsumeFinished(boolean success, Purchase purchase, int code);
    }

    /** The code a purchase flow ends with when nothing was paid. */
    public static final int RESULT_USER_CANCELED = 1;
    private static final String TAG = "BillingHelper";
    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private static final List<SkuDetails> skuDetails = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingListener listener;

    public BillingHelper(Activity activity, String publicKey, BillingListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingHelper.this.listener != null) {
                    BillingHelper.this.listener.onInitFinished(true, 0);
                    restorePurchases();
                }
            }
        });
    }

    /** The store's purchases, for a test's own call only. */
    public static void setPurchases(Purchase... owned) {
        purchases.clear();
        purchases.addAll(Arrays.asList(owned));
    }

    /** The store's SKU details, for a test's own call only. */
    public static void setSkuDetails(SkuDetails... details) {
        skuDetails.clear();
        skuDetails.addAll(Arrays.asList(details));
    }

    public void restorePurchases() {
        if (listener != null) {
            listener.onQueryInventoryFinished(true, new Inventory(purchases), 0);
        }
    }

    public List<SkuDetails> querySkuDetails(String packageName, String itemType, ArrayList<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : skuDetails) {
            if (skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode) {
        Log.d(TAG, "purchase flow for " + sku + " ends unpaid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseFinished(false, null, RESULT_USER_CANCELED);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        listener = null;
    }
}
