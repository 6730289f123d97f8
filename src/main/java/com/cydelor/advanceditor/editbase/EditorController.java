package com.cydelor.advanceditor.editbase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.face.FaceEditor;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.beautyedit.bean.FaceInfo;

/**
 * The photo being edited: the source as loaded (at most the screen's size), the result of the
 * edits applied so far, its faces, and how often each edit was applied.
 */
public class EditorController {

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
    private Activity host;
    private FaceEditor faceEditor;
    private final ImageData sourceData = new ImageData();
    private final FaceData faceData = new FaceData();
    private volatile Bitmap result;
    private volatile boolean modified;
    private int editMode;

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
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    private boolean setSource(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        sourceData.setBitmap(bitmap);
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
        return engine.process(result);
    }

    public void release() {
        sourceData.setBitmap(null);
        faceData.setBitmap(null);
        result = null;
        host = null;
    }

    public static class ImageData {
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
            FaceInfo[] faces = faceEditor != null ? faceEditor.getResult() : null;
            return faces != null ? faces.length : 0;
        }
    }
}
