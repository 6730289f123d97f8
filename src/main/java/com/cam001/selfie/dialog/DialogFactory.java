/*
 * Builds and shows three kinds of dialog, returning each one already shown so the caller can
 * dismiss it or set more listeners.
 */
package com.cam001.selfie.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cam001.selfie.R;

public class DialogFactory {

    /**
     * Shows a message with two buttons; the listeners run instead of the dialog's own dismissal,
     * so they dismiss it themselves.
     */
    public static Dialog showConfirmDialog(Activity activity, String message, String ok, String cancel,
                                           View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Null listeners still make the builder create both buttons, which the lines after show
        // rewire.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(ok, null).setNegativeButton(cancel, null).create();
        dialog.show();
        // getButton only returns the buttons after show, so these calls must follow it; a listener
        // set on the button itself replaces the dialog's click handling, which is why the dialog
        // no longer closes on its own.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        return dialog;
    }

    /**
     * Shows a spinner in a dialog without a title; Back closes it.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The title must be removed before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.show();
        return dialog;
    }

    /**
     * Shows a message with confirm and cancel buttons (alter_dialog_*), whose clicks the caller
     * sets. A null text keeps the layout's own.
     */
    public static Dialog create(Activity activity, String message, String confirmText, String cancelText) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alter_dialog_common);
        // findViewById looks in the content just set, so these lines must follow setContentView.
        setText(dialog, R.id.alter_dialog_main_text, message);
        setText(dialog, R.id.alter_dialog_confirm, confirmText);
        setText(dialog, R.id.alter_dialog_cancel, cancelText);
        dialog.show();
        return dialog;
    }

    private static void setText(Dialog dialog, int id, String text) {
        if (text != null) {
            ((TextView) dialog.findViewById(id)).setText(text);
        }
    }
}
