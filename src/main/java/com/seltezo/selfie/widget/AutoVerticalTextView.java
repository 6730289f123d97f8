/*
 * A ViewSwitcher with two centred TextViews styled from android:textSize and android:textColor.
 * setText writes to whichever child is showing, and next() swaps in the other one with a 300 ms
 * slide up.
 */
package com.seltezo.selfie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A text that changes by sliding up: setText sets the shown text; next() slides the other text in
 * from below, and the setText after it fills that one. android:textSize and android:textColor
 * style both.
 */
public class AutoVerticalTextView extends ViewSwitcher {

    public AutoVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is textSize and index 1 is textColor, in the order of this array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(context);
            if (a.hasValue(0)) {
                // getDimension already returns pixels, so the size is set in pixel units; with no
                // textSize the TextView default stays.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
            }
            // Black when textColor isn't given.
            text.setTextColor(a.getColor(1, Color.BLACK));
            text.setGravity(Gravity.CENTER);
            addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        a.recycle();
        // The incoming text rises from one view height below into place while the outgoing one
        // rises one view height out of sight.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }

    public void next() {
        showNext();
    }

    public void setText(String text) {
        ((TextView) getCurrentView()).setText(text);
    }
}
