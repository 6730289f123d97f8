/*
 * Face engine stand-in: makes the editor's face editor.
 */
package com.cydelor.beautyedit;

import com.cydelor.advanceditor.editbase.face.FaceEditor;

public class FaceEditorFactory {

    public static FaceEditor create() {
        return new FaceEditor();
    }
}
