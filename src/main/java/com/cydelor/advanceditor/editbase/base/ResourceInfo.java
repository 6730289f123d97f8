/*
 * Immutable value object for one edit-view resource. EditorViewStamp builds one per sticker and
 * later filters the paid ones by shop type.
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * A resource of an edit view (a sticker, say): its shop category, name, and shop type (1 free,
 * 2 unlocked by the subscription, 3 bought on its own).
 */
public class ResourceInfo {

    private final int categoryId;
    private final String resourceName;
    private final int shoptype;

    /**
     * The values are not checked. EditorViewStamp treats shoptype 1 as free and any other value as
     * paid.
     */
    public ResourceInfo(int categoryId, String resourceName, int shoptype) {
        this.categoryId = categoryId;
        this.resourceName = resourceName;
        this.shoptype = shoptype;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public int getShoptype() {
        return shoptype;
    }
}
