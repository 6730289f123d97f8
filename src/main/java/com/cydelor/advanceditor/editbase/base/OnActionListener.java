/*
 * Two-method callback that carries integer action and back values from the cut-out view to its
 * screen.
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * The cut-out editor's screen, told by its view of an action or to go back.
 */
public interface OnActionListener {
    void onAction(int value);

    void onBack(int value);
}
