/*
 * Draws a horizontal, centred row of fixed-size dot images, one per page, with exactly one dot
 * given the selected drawable when the index is in range. Every setter clears all child views and
 * rebuilds the whole row from the shared fields length, selectedIndex and the two drawable ids.
 * Call setLength before setSelected, because the selected index is reduced modulo the current
 * length.
 */
package com.seltezo.homepage.topbanner.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cam001.selfie.R;
import com.cydelor.common.utils.DisplayUtil;

/**
 * 描述：主页Viewpager约束器
 */

public class ViewPagerIndicator extends LinearLayout {

    /**
     * Number of dots to build; while it is 0 no dots are created and any selection is forced to 0.
     */
    private int length = 0;
    private int selectedIndex = 0;

    /**
     * Drawable resource ids kept across rebuilds; only the three-argument setSelected replaces
     * them.
     */
    private int selectedDrawable = R.drawable.shape_view_pager_rect_indicator_selected;
    private int unselectedDrawable = R.drawable.shape_view_pager_rect_indicator_unselected;

    private Context context;


    public ViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Setting a new length also resets the selection to the first dot.
     */
    public void setLength(int length) {
        removeAllViews();
        this.length = length;
        selectedIndex = 0;
        buildIndicators();
    }

    public void setSelected(int selectedIndex) {
        removeAllViews();
        // Wraps the index into range, e.g. length 4 and index 6 gives 6 % 4 = 2; the length check
        // avoids a division by zero.
        this.selectedIndex = length == 0 ? 0 : selectedIndex % length;
        buildIndicators();
    }

    public void setSelected(int selectedIndex, int selectedDrawable, int unselectedDrawable) {
        removeAllViews();
        this.selectedDrawable = selectedDrawable;
        this.unselectedDrawable = unselectedDrawable;
        this.selectedIndex = length == 0 ? 0 : selectedIndex % length;
        buildIndicators();
    }

    public void buildIndicators() {
        // Each dot is a 7dp square with a 3dp margin on every side, so neighbouring dot origins
        // are 3 + 7 + 3 = 13dp apart.
        int width = DisplayUtil.dpToPx(context,7);
        int padding = DisplayUtil.dpToPx(context,3);
        for (int i = 0; i < this.length; i++) {
            ImageView imageView = new ImageView(context);


            LayoutParams params = new LayoutParams(width, width);
            params.setMargins(padding, padding, padding, padding);
            imageView.setLayoutParams(params);

            if (i == selectedIndex) {
                imageView.setImageDrawable(getResources().getDrawable(selectedDrawable));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(unselectedDrawable));
            }
            addView(imageView);
        }
    }

    /**
     * Needs at least two built dots and a completed layout, since it reads the x positions of
     * children 0 and 1; after layout the result is the 13dp dot pitch in pixels.
     */
    public float getDistance(){
        return getChildAt(1).getX() - getChildAt(0).getX();
    }

    public int getSelected() {
        return selectedIndex;
    }

    public int getSum(){
        return length;
    }
}
