/*
 * Keeps one billing helper for its host screen: initBilling builds it with the subscription
 * manager's public key, handleActivityResult passes purchase results to it, and onDestroy disposes
 * it. Calling initBilling again disposes the old helper first, so only one connection is open at a
 * time.
 */
package com.cam001.base;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.billing.BillingHelper;
import com.seltezo.selfie.subscribe.SubscribeManager;

/**
 * Holds the billing connection of its activity and closes it when the activity goes.
 */
public class InAppBillingLifeCycleFragment extends LifeCycleFragment {

    private BillingHelper billingHelper;
    private boolean billingInitialized;

    public BillingHelper initBilling(Activity activity, BillingHelper.BillingListener listener) {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        // A new helper counts as not set up until the caller reports otherwise through
        // setBillingInitialized.
        billingInitialized = false;
        billingHelper = new BillingHelper(activity, SubscribeManager.getInstance().getPublicKey(activity), listener);
        return billingHelper;
    }

    public void setBillingInitialized(boolean initialized) {
        billingInitialized = initialized;
    }

    /** Whether the billing took the result of its purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
            // Cleared so that a later handleActivityResult answers false rather than reaching a
            // disposed helper.
            billingHelper = null;
        }
        super.onDestroy();
    }
}
