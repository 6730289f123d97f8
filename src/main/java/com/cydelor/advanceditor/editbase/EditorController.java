/*
 * Holds one editing session. loadImage or loadImageUri decodes the photo, bounded by the screen's
 * longer side, into sourceData and makes it the current result. applyEdit replaces the result with
 * each edit after the engine processes it and raises a counter for the current mode, and
 * renderBitmap produces the output for saving. The cut-out flow instead takes its source from
 * EditorCache through setBackground and draws it over a background in getResultBitmap. Call attach
 * before loadImageUri and set the edit mode to match the edit being applied; release drops every
 * reference when the session ends.
 */
package com.cydelor.advanceditor.editbase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.face.FaceEditor;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.seltezo.selfie.editor.advance.EditorCache;

/**
 * The photo being edited: the source as loaded (at most the screen's size), the result of the
 * edits applied so far, its faces, and how often each edit was applied.
 */
public class EditorController {

    /**
     * Per-edit usage counters. applyEdit raises only the filter, stickers, smooth, slim and bigEye
     * counts, chosen by the current editMode.
     */
    public int filterCount;
    public int makeupCount;
    public int stickersCount;
    public int smoothCount;
    public int lightenCount;
    public int slimCount;
    public int bigEyeCount;
    public int removeDarkCirclesCount;
    public int lightEyesCount;
    public int cleanTeethCount;

    private final Context context;
    /**
     * Passed to BitmapUtils.decodeUri by loadImageUri. It is set by attach and cleared by release.
     */
    private Activity host;
    private FaceEditor faceEditor;
    private final ImageData sourceData = new ImageData();
    private final FaceData faceData = new FaceData();
    /**
     * volatile so a result written on one thread is seen by reads on other threads without
     * locking.
     */
    private volatile Bitmap result;
    private volatile boolean modified;
    /**
     * Chooses which counter applyEdit raises, so set it with setEditMode before applying an edit.
     */
    private int editMode;
    private final ImageData displayData = new ImageData();
    private volatile Bitmap background;

    public EditorController(Context context) {
        this.context = context;
    }

    public void attach(Activity activity) {
        host = activity;
    }

    public void setFaceEditor(FaceEditor faceEditor) {
        this.faceEditor = faceEditor;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public ImageData getSourceData() {
        return sourceData;
    }

    public FaceData getFaceData() {
        return faceData;
    }

    public boolean isReady() {
        return sourceData.getBitmap() != null;
    }

    public boolean loadImage(String path) {
        return setSource(BitmapUtils.decodeFile(path, maxSize(), maxSize()));
    }

    public boolean loadImageUri(Uri uri) {
        return setSource(BitmapUtils.decodeUri(uri, host, maxSize(), maxSize()));
    }

    private int maxSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The longer side bounds both dimensions. Example: on a 1080x2340 screen a photo in either
        // orientation decodes up to 2340 pixels on each side.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    private boolean setSource(Bitmap bitmap) {
        // A failed decode leaves the previous source and result untouched.
        if (bitmap == null) {
            return false;
        }
        sourceData.setBitmap(bitmap);
        // The result starts as the source itself, so an unedited photo renders from the bitmap as
        // it was loaded.
        result = bitmap;
        modified = false;
        return true;
    }

    /** The photo with the edits applied so far. */
    public Bitmap getResult() {
        return result;
    }

    /** Whether edits were applied since the photo was loaded or last saved. */
    public boolean isModified() {
        return modified;
    }

    public void setSaved() {
        modified = false;
    }

    /** Runs the engine over an edited image, which becomes the result, and counts the edit. */
    public void applyEdit(EditEngine engine, Bitmap edited) {
        // The engine's output becomes the new result. Modes other than the five listed below count
        // nothing, and that includes MODE_MAIN.
        result = engine.process(edited);
        modified = true;
        switch (editMode) {
            case EditModeUtil.MODE_FILTER:
                filterCount++;
                break;
            case EditModeUtil.MODE_STAMP:
                stickersCount++;
                break;
            case EditModeUtil.MODE_SMOOTH:
                smoothCount++;
                break;
            case EditModeUtil.MODE_SLIM:
                slimCount++;
                break;
            case EditModeUtil.MODE_BIG_EYE:
                bigEyeCount++;
                break;
        }
    }

    /** The result as the engine renders it for saving. */
    public Bitmap renderBitmap(EditEngine engine) {
        // Renders without storing anything, so result and modified stay as they are.
        return engine.process(result);
    }

    /** The cut-out as the cut-out editor shows it over the background. */
    public ImageData getDisplayImage() {
        return displayData;
    }

    /**
     * Sets the background of the cut-out editor. The first time, the cut-out that CutActivity left
     * in EditorCache becomes the source. Whether there is a cut-out and a background now.
     */
    public boolean setBackground(Bitmap background) {
        // Runs only while no source is loaded. If the cache is also null, nothing changes and the
        // method returns false.
        if (!isReady() && setSource(EditorCache.cachedBitmap)) {
            displayData.setBitmap(EditorCache.cachedBitmap);
        }
        // Stored even when null, which removes the background from later compositions.
        this.background = background;
        return background != null && isReady();
    }

    /** The cut-out over the background, scaled to cover it, at the cut-out's size, as the engine renders it. */
    public Bitmap getResultBitmap(EditEngine engine) {
        // Needs the cut-out set by setBackground. The output always has the cut-out's size.
        Bitmap cutOut = displayData.getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(cutOut.getWidth(), cutOut.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap bg = background;
        if (bg != null) {
            // Scales the background to cover the cut-out. Example: a 1000x1500 cut-out over a
            // 2000x2000 background gives max(0.5, 0.75) = 0.75. The background becomes 1500x1500
            // and is shifted by (-250, 0), so it is centred and its sides are cropped.
            float scale = Math.max((float) cutOut.getWidth() / bg.getWidth(), (float) cutOut.getHeight() / bg.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((cutOut.getWidth() - bg.getWidth() * scale) / 2, (cutOut.getHeight() - bg.getHeight() * scale) / 2);
            canvas.drawBitmap(bg, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        // Drawn last so the cut-out sits on top of the background.
        canvas.drawBitmap(cutOut, 0, 0, null);
        return engine.process(bitmap);
    }

    public void release() {
        // Only drops references. Nothing is recycled here, and the counters keep their values.
        displayData.setBitmap(null);
        background = null;
        sourceData.setBitmap(null);
        faceData.setBitmap(null);
        result = null;
        host = null;
    }

    public static class ImageData {
        /**
         * volatile so a bitmap swapped on one thread is seen by other threads.
         */
        private volatile Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /** The image the faces are on; the face editor holds the faces. */
    public class FaceData extends ImageData {
        public int getFaceCount() {
            // FaceData is an inner class, so this reads the outer controller's faceEditor. No
            // editor, or an editor with no result, counts as 0 faces.
            FaceInfo[] faces = faceEditor != null ? faceEditor.getResult() : null;
            return faces != null ? faces.length : 0;
        }
    }
}
