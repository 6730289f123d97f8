/*
 * Face engine stand-in: gives the cut-out editor its face manager.
 */
package com.cydelor.beautyedit;

import com.cydelor.advanceditor.editbase.face.FaceManager;

public class BeautyEditor {

    public static FaceManager getFaceManager() {
        return new FaceManager();
    }
}
