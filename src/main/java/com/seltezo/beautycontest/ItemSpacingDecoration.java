/*
 * Sets the horizontal offsets of each RecyclerView item by its layout position, so even and odd
 * positions get different left and right insets. Items past the first two get a zero top offset.
 */
package com.seltezo.beautycontest;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration(int size) {
        spacing = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        // Even positions get spacing on both sides. Odd positions get a negative left inset, which
        // pulls them left, and three spacings added on the right. With spacing 10: even is left
        // 10, right 10; odd is left −10, right plus 30.
        if (pos % 2 == 0) {
            outRect.left = spacing;
            outRect.right = spacing;
        } else {
            outRect.left = -spacing;
            outRect.right += spacing * 3;
        }

        if (pos > 1) {
            outRect.top = 0;
        }
    }
}
