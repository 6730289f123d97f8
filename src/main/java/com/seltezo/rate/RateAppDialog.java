/*
 * Shows a rating dialog. "Rate now" records in preferences that the user went to rate, then opens
 * the store listing for this app's package. "Later" only closes the dialog.
 */
package com.seltezo.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cam001.selfie.R;

/** Asks for a rating in the store; once the user went to rate, the home screen asks no more. */
public class RateAppDialog {

    public static void show(final Activity activity, boolean fromSettings) {
        new AlertDialog.Builder(activity).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is opened, so it is kept even when
                        // nothing can open the market link.
                        activity.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE).edit().putBoolean("likeappOk", true).apply();
                        try {
                            // A market: URI is handled only by a store app. Without one,
                            // startActivity throws ActivityNotFoundException.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // Only logged: no store app means the tap does nothing, although the
                            // flag is already set.
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, null).show();
    }
}
