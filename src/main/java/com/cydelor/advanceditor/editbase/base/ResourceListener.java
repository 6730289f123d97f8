/*
 * Callbacks from edit views to their screen for unlocking, buying, opening the shop or fetching
 * resource packages.
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * The editor's screen, asked by an edit view to unlock, buy or fetch its resources.
 */
public interface ResourceListener {
    /**
     * The screen answers through the callback. EditorViewStamp puts a paid sticker only when the
     * callback reports true.
     */
    void onUnlock(ResourceInfo resourceInfo, UnlockCallback callback);

    void onPurchase(boolean isSubscribe, UnlockCallback callback);

    void onPackageClick(ResourceInfo resourceInfo, PackageCallback packageCallback);

    void onSubscribe();

    void onOpenShop(int shopCategoryId);

    boolean canUse(int categoryId, int openType);
}
