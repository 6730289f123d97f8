/*
 * Maps known category ids to names; any other id becomes "category_" plus the number, so 12 gives
 * "category_12".
 */
package com.seltezo.selfie.editor.advance;

/**
 * The name of a shop category, as the subscription dialog reports the feature it was opened for.
 */
public class PurchaseCategories {

    public static String getCategory(int categoryId) {
        switch (categoryId) {
            case 4:
                return "filter";
            case 7:
                return "sticker";
            case 9:
                return "collage";
            case 16:
                return "makeup";
            default:
                return "category_" + categoryId;
        }
    }
}
