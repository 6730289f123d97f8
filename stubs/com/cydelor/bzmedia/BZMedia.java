// Stand-in for the media library's merger: joins the recorded segment files, in order, into one file.
package com.cydelor.bzmedia;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BZMedia {

    public interface OnActionListener {
        void fail();

        void progress(float progress);

        void success();
    }

    public static void mergeVideo(String[] paths, String outPath, OnActionListener listener) {
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(outPath)) {
            for (int i = 0; i < paths.length; i++) {
                try (InputStream in = new FileInputStream(paths[i])) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                listener.progress((i + 1f) / paths.length);
            }
        } catch (IOException e) {
            listener.fail();
            return;
        }
        listener.success();
    }
}
