/*
 * Billing stand-in: an SKU's price as the store shows it, and its discount text ("25%"), if any.
 */
package com.cydelor.billing.util;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String discount;

    public SkuDetails(String sku, String price, String discount) {
        this.sku = sku;
        this.price = price;
        this.discount = discount;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }
}
