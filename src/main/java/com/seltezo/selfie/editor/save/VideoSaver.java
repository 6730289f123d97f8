/*
 * Copies a video to a time-stamped save path on a background thread, then inserts it into the
 * media store. It also broadcasts a scan request and calls the callback on the UI thread with the
 * path or null. deleteFile also removes the source file.
 */
package com.seltezo.selfie.editor.save;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cam001.util.PathUtils;
import com.cam001.util.VideoUtils;
import com.cydelor.common.utils.MediaStoreUtils;

import java.io.File;

public class VideoSaver extends MediaSaver {
    private String sourcePath = null;
    private String savedPath = "";
    private long startTime = 0;

    /**
     * May run on the save thread. The media-store insert happens there, while the scan broadcast
     * and callback are posted to the UI thread. An empty savedPath skips both and reports null.
     */
    private void scanAndNotify(Activity activity, SaveCallback callback) {
        if (!TextUtils.isEmpty(savedPath)) {
            try {
                // A rejected insert is only logged, so the broadcast and callback still run.
                MediaStoreUtils.insertVideo(savedPath, startTime, 0, 0L, null, activity.getContentResolver());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(savedPath)) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(savedPath)));
                    activity.sendBroadcast(intent);
                    if (callback != null) callback.onSaved(savedPath);
                } else {
                    if(callback != null) callback.onSaved(null);
                }
            }
        });
    }

    @Override
    public void save(final String videoPath, final Activity activity, final SaveCallback callback){
        this.sourcePath = videoPath;
        started = true;
        startTime = System.currentTimeMillis();
        savedPath = PathUtils.getVideoSavePath(startTime);
        try {
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    VideoUtils.saveVideo(videoPath, savedPath);
                    scanAndNotify(activity, callback);
                }
            }, "VideoEditSaveThread");

            saveThread.start();

        } catch (Exception e) {
            savedPath = null;
            scanAndNotify(activity, callback);
            e.printStackTrace();
        }
    }

    @Override
    public void deleteFile() {
        super.deleteFile();
        if (!TextUtils.isEmpty(this.sourcePath)) {
            File file = new File(this.sourcePath);
            file.delete();
        }
    }

}
