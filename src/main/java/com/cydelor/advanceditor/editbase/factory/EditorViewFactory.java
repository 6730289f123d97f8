/*
 * Maps an edit mode to the view that shows it. The sticker mode gets its own class, and every
 * other valid mode except the main one gets the generic edit view.
 */
package com.cydelor.advanceditor.editbase.factory;

import android.app.Activity;

import com.cam001.selfie.R;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.view.EditorViewStamp;

public class EditorViewFactory {

    /**
     * The view of an edit mode; null for the main mode (the screen keeps its own) or an unknown one.
     */
    public static EditorViewBase create(Activity activity, EditorController controller, int mode) {
        // Checking validity here also protects EditorViewBase, which indexes the mode-name array
        // with the mode.
        if (mode == EditModeUtil.MODE_MAIN || !EditModeUtil.isValidMode(mode)) {
            return null;
        }
        if (mode == EditModeUtil.MODE_STAMP) {
            return new EditorViewStamp(activity, controller);
        }
        // Every other mode shares the generic layout, and its title comes from the mode.
        return new EditorViewBase(activity, controller, mode, R.layout.editor_view_edit);
    }
}
