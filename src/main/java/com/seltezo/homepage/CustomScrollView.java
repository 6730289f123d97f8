/*
 * A ScrollView whose scrolling can be switched off with setCanScroll. While it is off, it neither
 * intercepts touches nor handles them, so gestures go to its children or its parent.
 */
package com.seltezo.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** The home page's scroll view; it holds still while the page is pulled down. */
public class CustomScrollView extends ScrollView {

    private boolean canScroll = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without calling super leaves the touch stream with the children.
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False means the view does not consume the event, so the parent still gets the gesture.
        return canScroll && super.onTouchEvent(event);
    }
}
