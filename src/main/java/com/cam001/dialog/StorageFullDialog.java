/*
 * Alert with the storage-full message and a single OK button; the null click listener leaves the
 * dialog's default behaviour, so a tap just closes it.
 */
package com.cam001.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.cam001.selfie.R;

public class StorageFullDialog extends AlertDialog {

    public StorageFullDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.storage_full));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
    }
}
