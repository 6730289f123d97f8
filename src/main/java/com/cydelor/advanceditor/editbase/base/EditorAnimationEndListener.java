/*
 * Single callback that EditorViewBase.animateOut calls once its fade-out animation has finished.
 */
package com.cydelor.advanceditor.editbase.base;

import android.view.animation.Animation;

public interface EditorAnimationEndListener {
    void onAnimationEnd(Animation animation);
}
