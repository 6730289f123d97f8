/*
 * Billing stand-in: one purchase of an SKU, paid or not (see BillingHelper).
 */
package com.cydelor.billing.util;

public class Purchase {

    private final String sku;
    private final boolean purchased;

    public Purchase(String sku, boolean purchased) {
        this.sku = sku;
        this.purchased = purchased;
    }

    public String getSku() {
        return sku;
    }

    public boolean hasPurchased() {
        return purchased;
    }
}
