package com.seltezo.selfie.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cam001.util.AppUsageUtils;

/** Shares a text, with an image when there is one, through the apps that take it. */
public class ShareHelper {

    public static void share(Activity activity, Uri image, String text, String from) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(image == null ? "text/plain" : "image/*")
                .putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }
        activity.startActivity(Intent.createChooser(intent, null));
        // The share is counted once the chooser opens, whether or not the user picks an app;
        // "from" is only logged.
        AppUsageUtils.addShare();
        Log.d("ShareHelper", "share from " + from);
    }
}
