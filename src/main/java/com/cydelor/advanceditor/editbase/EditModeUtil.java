/*
 * Numbers the editor's modes and answers range questions about them.
 */
package com.cydelor.advanceditor.editbase;

/**
 * The edit modes, in the order of R.array.edt_mode_names: the main view, then one view per edit.
 */
public class EditModeUtil {

    public static final int MODE_MAIN = 0;
    public static final int MODE_FILTER = 1;
    public static final int MODE_STAMP = 2;
    public static final int MODE_SMOOTH = 3;
    public static final int MODE_SLIM = 4;
    public static final int MODE_BIG_EYE = 5;
    /**
     * One past the last mode. The checks below use it as an exclusive upper bound.
     */
    private static final int MODE_COUNT = 6;

    public static boolean isValidMode(int mode) {
        return mode >= MODE_MAIN && mode < MODE_COUNT;
    }

    /** The face edits work on a face, found or marked. */
    public static boolean needsFace(int mode) {
        // True for modes 3 to 5, that is smooth, slim and big eye. Filter and stamp need no face.
        return mode >= MODE_SMOOTH && mode < MODE_COUNT;
    }
}
