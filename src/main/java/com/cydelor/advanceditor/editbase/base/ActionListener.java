/*
 * Callback interface that edit views hold. EditorViewBase calls onModeChanged with MODE_MAIN after
 * Apply or Cancel.
 */
package com.cydelor.advanceditor.editbase.base;

/**
 * The editor's screen, told by its views to switch the edit mode or to go back.
 */
public interface ActionListener {
    void onModeChanged(int mode);

    void onBack(int lastEditMode);
}
