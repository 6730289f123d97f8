/*
 * Sticker view built on EditorViewBase. The constructor adds one button per sticker, plus a shop
 * button, to the layout's item list. A tap goes through choose, which puts a free sticker at once
 * and asks the screen to unlock a paid one. put draws into a private mutable copy of the current
 * result, and Apply later hands that copy to the engine; each put is recorded so the screen can
 * list the paid stickers used.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cam001.selfie.R;
import com.cam001.stat.StickerLogger;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.UnlockCallback;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sticker edit: a tapped sticker is put in the middle of the photo. A paid sticker is unlocked
 * first (through the screen's ResourceListener); More opens the sticker shop.
 */
public class EditorViewStamp extends EditorViewBase {

    /** The shop's category of stickers. */
    private static final int CATEGORY = 7;
    /**
     * NAMES, ICONS and SHOP_TYPES are parallel arrays: index i of each describes the same sticker,
     * so they must keep equal length and order.
     */
    private static final String[] NAMES = {"heart", "star", "crown"};
    private static final int[] ICONS = {R.drawable.edt_sticker_heart, R.drawable.edt_sticker_star,
            R.drawable.edt_sticker_crown};
    private static final int[] SHOP_TYPES = {1, 1, 2};

    /**
     * Built in constructor order, so a list index equals the array index.
     */
    private final List<ResourceInfo> stickers = new ArrayList<>();
    /**
     * Records every put in order, repeats included.
     */
    private final List<ResourceInfo> used = new ArrayList<>();
    /**
     * Null until the first put; after that, all stickers are drawn onto this one bitmap.
     */
    private Bitmap edited;
    /**
     * Sent to the logger with every put, and null until setFromActivity is called.
     */
    private String fromActivity;

    public EditorViewStamp(Activity activity, EditorController controller) {
        super(activity, controller, EditModeUtil.MODE_STAMP, R.layout.editor_view_edit);
        LinearLayout list = (LinearLayout) findViewById(R.id.editor_item_list);
        for (int i = 0; i < NAMES.length; i++) {
            stickers.add(new ResourceInfo(CATEGORY, NAMES[i], SHOP_TYPES[i]));
            Button button = new Button(activity);
            // Free stickers show the bare name, while other stickers use the edt_sticker_paid
            // format string with the name.
            button.setText(SHOP_TYPES[i] == 1 ? NAMES[i] : activity.getString(R.string.edt_sticker_paid, NAMES[i]));
            button.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[i], 0, 0);
            // A final copy of the loop index, captured by the click listener.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(index);
                }
            });
            list.addView(button);
        }
        Button shop = new Button(activity);
        shop.setText(R.string.edt_btn_shop);
        shop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hands the sticker category to the screen; nothing else happens here.
                resourceListener.onOpenShop(CATEGORY);
            }
        });
        list.addView(shop);
    }

    private void choose(final int index) {
        ResourceInfo sticker = stickers.get(index);
        // Shop type 1 needs no unlock.
        if (sticker.getShoptype() == 1) {
            put(index);
            return;
        }
        // The sticker is put only if the screen reports success, so a refusal leaves the image
        // unchanged.
        resourceListener.onUnlock(sticker, new UnlockCallback() {
            @Override
            public void onUnlock(boolean unlocked) {
                if (unlocked) {
                    put(index);
                }
            }
        });
    }

    private void put(int index) {
        Bitmap result = controller.getResult();
        // With no result yet there is nothing to draw on.
        if (result == null) {
            return;
        }
        if (edited == null) {
            // Drawing happens on a mutable ARGB_8888 copy, so the controller's result stays
            // unchanged until Apply.
            edited = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The sticker is a square whose side is a third of the shorter side, centred. For a
        // 1200x900 image: size 300, left 450, top 300.
        int size = Math.min(edited.getWidth(), edited.getHeight()) / 3;
        int left = (edited.getWidth() - size) / 2;
        int top = (edited.getHeight() - size) / 2;
        Drawable sticker = getResources().getDrawable(ICONS[index], null);
        sticker.setBounds(left, top, left + size, top + size);
        // Every put draws on the same copy, so repeated stickers stack in the centre.
        sticker.draw(new Canvas(edited));
        imageView.setImageBitmap(edited);
        // Recorded only after drawing, so putting one sticker twice records it twice.
        used.add(stickers.get(index));
        HashMap<String, String> params = new HashMap<>();
        params.put("sticker", NAMES[index]);
        params.put("from", fromActivity);
        // Logs the sticker name and the source value under the edit_sticker_put event.
        StickerLogger.log(getContext(), "edit_sticker_put", params);
    }

    @Override
    protected Bitmap getEditedBitmap() {
        // Null until a sticker is put, in which case Apply just goes back.
        return edited;
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Builds a new list on each call with every used sticker whose shop type is not 1, repeats
        // included. It is empty when only free stickers were put.
        List<ResourceInfo> paid = new ArrayList<>();
        for (ResourceInfo sticker : used) {
            if (sticker.getShoptype() != 1) {
                paid.add(sticker);
            }
        }
        return paid;
    }

    public boolean isResourceReady() {
        // The list is filled in the constructor, so this is true once the view exists.
        return !stickers.isEmpty();
    }

    public void selectSticker(String name) {
        // Matches by exact name and goes through choose, so paid stickers still need unlocking. An
        // unknown name does nothing.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                choose(i);
            }
        }
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }
}
