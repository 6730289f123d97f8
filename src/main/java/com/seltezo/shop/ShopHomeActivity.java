/*
 * Builds the shop screen entirely in code: a vertical column with a title and one button per
 * category. The buttons are made by walking CATEGORIES and NAMES in step. Tapping a button
 * finishes the screen with RESULT_OK and an intent that carries the category id and, for some
 * categories, a screen class. The caller has to open that screen itself, because nothing is
 * started from here.
 */
package com.seltezo.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.makeup.MKCameraActivity;

/**
 * The resource shop in its plainest form (route "shop"): a category picked returns its
 * packageCategoryId (4 filters, 7 stickers, 9 collage, 16 makeup) and the screen that uses it.
 */
@com.cam001.selfie.route.Activity(path = "shop")
public class ShopHomeActivity extends Activity {

    /**
     * CATEGORIES and NAMES are parallel arrays: entry i of NAMES labels entry i of CATEGORIES, so
     * both must keep the same length and the same order.
     */
    private static final int[] CATEGORIES = {4, 7, 9, 16};
    private static final int[] NAMES = {R.string.shop_filters, R.string.shop_stickers, R.string.home_btn_collage, R.string.makeup_name};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(22);
        title.setText(R.string.shop_title);
        layout.addView(title);
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Copying the id into a final local gives each anonymous listener its own id, rather
            // than the loop index that keeps changing.
            final int category = CATEGORIES[i];
            Button button = new Button(this);
            button.setText(NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent().putExtra("packageCategoryId", category);
                    // Only 4 and 16 set a component on the intent. Choosing 7 or 9 returns an
                    // intent that carries just the packageCategoryId extra.
                    if (category == 4) {
                        result.setClass(ShopHomeActivity.this, CameraActivity.class);
                    } else if (category == 16) {
                        result.setClass(ShopHomeActivity.this, MKCameraActivity.class);
                    }
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
