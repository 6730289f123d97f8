/*
 * Editing engine stand-in: makes the engine that the edit views apply.
 */
package com.cydelor.beautyedit;

import com.cydelor.advanceditor.editbase.engine.EditEngine;

public class BeautyEditFactory {

    public static EditEngine create() {
        return new EditEngine();
    }
}
