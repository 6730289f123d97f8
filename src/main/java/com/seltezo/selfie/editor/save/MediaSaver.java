/*
 * Provides the save interface for media: save, reset, cancel and release do nothing here, and
 * deleteFile removes the file at filePath when one is set and exists. Subclasses supply the actual
 * saving and report through SaveCallback.
 */
package com.seltezo.selfie.editor.save;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

public class MediaSaver {

    boolean started = false;

    String filePath = null;

    public MediaSaver() {
    }

    public void reset(){
    }

    public void setFilePath(String filePath){
        this.filePath = filePath;
    }

    public void save(String videoPath, Activity activity, SaveCallback callback){

    }

    public void release() {
    }

    public void deleteFile(){
        if (!TextUtils.isEmpty(this.filePath)) {
            File file = new File(this.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void cancel() {
    }

    public interface SaveCallback {
        /**
         * Receives the saved path, or null when saving produced no file.
         */
        void onSaved(String path);
    }

}
