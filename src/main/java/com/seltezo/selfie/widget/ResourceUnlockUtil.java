/*
 * Grants a paid product at once when the local check finds it unlocked by name, and otherwise
 * opens the subscription dialog for that one product.
 */
package com.seltezo.selfie.widget;

import android.app.Activity;

import com.cam001.base.Product;
import com.cam001.base.UnlockCallback;
import com.cam001.util.ResourceChecker;
import com.seltezo.selfie.editor.advance.PurchaseCategories;

import java.util.Collections;

/**
 * Unlocks a paid resource: at once when it is unlocked already, else through the subscription
 * dialog, whose answer the callback gets.
 */
public class ResourceUnlockUtil {

    public void unlock(Activity activity, Product product, UnlockCallback callback) {
        // The check uses only the product's name, so two products that share a name also share
        // their unlock state.
        if (ResourceChecker.isUnlocked(activity, product.getName())) {
            callback.onUnlock(true);
            return;
        }
        // The product goes in as a one-element list, and its category is mapped through
        // PurchaseCategories before the dialog gets it. The dialog also takes over the callback
        // for the purchase answer.
        new SubscribeDialog().showWithFeature(Collections.singletonList(product), false, true, activity,
                callback, PurchaseCategories.getCategory(product.getCategory()));
    }
}
