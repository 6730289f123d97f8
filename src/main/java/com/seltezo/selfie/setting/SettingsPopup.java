/*
 * Constructing one shows the dialog at once. The positive button opens SettingActivity, and the
 * negative one only closes the dialog, since its listener is null.
 */
package com.seltezo.selfie.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cam001.selfie.R;

/** Points a user who has been here a while at the settings. */
public class SettingsPopup {

    public boolean shown;

    public SettingsPopup(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.home_settings_tip)
                .setPositiveButton(R.string.home_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, SettingActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.ok, null).show();
        // Set as soon as show() returns, not when the dialog is dismissed.
        shown = true;
    }
}
