/*
 * Shop service stand-in: a resource package of the shop, by category and name.
 */
package com.cydelor.shop.extension.model.info;

public class ShopResourcePackageV2 {

    public final int category;
    public final String name;

    public ShopResourcePackageV2(int category, String name) {
        this.category = category;
        this.name = name;
    }
}
