/*
 * Shop service stand-in: the package a resource belongs to.
 */
package com.cydelor.shop.extension.model;

import com.cam001.base.Product;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class ShopPackageUtil {

    public static ShopResourcePackageV2 findPackage(Product product) {
        return new ShopResourcePackageV2(product.getCategory(), product.getName());
    }
}
