package com.cam001.selfie.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogFactory {

    /**
     * Shows a message with two buttons; the listeners run instead of the dialog's own dismissal,
     * so they dismiss it themselves.
     */
    public static Dialog showConfirmDialog(Activity activity, String message, String ok, String cancel,
                                           View.OnClickListener okListener, View.OnClickListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(ok, null).setNegativeButton(cancel, null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        return dialog;
    }

    /**
     * Shows a spinner in a dialog without a title; Back closes it.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.show();
        return dialog;
    }
}
