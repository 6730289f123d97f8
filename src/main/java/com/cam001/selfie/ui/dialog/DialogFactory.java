/*
 * Builds and shows a two-button alert dialog from the dialog_home_alert layout, filling in its
 * title, text and button labels. The caller gets the dialog back already showing, so it can keep
 * it and dismiss it later.
 */
package com.cam001.selfie.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cam001.selfie.R;

public class DialogFactory {

    /**
     * Shows a dialog in the theme with a title, a text and two buttons (alter_dialog_confirm,
     * alter_dialog_cancel); a button without a listener dismisses it.
     */
    public static Dialog createDialog(Activity activity, int theme, String title, String text, String confirm,
                                      String cancel, View.OnClickListener confirmListener,
                                      View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(activity, theme);
        dialog.setContentView(R.layout.dialog_home_alert);
        ((TextView) dialog.findViewById(R.id.alter_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(text);
        TextView confirmView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        confirmView.setText(confirm);
        cancelView.setText(cancel);
        // One fallback shared by both buttons, so a null listener still closes the dialog rather
        // than leaving a button that does nothing.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // A listener that is passed replaces dismissal entirely. It must call dismiss on the
        // returned dialog itself if the dialog should close.
        confirmView.setOnClickListener(confirmListener != null ? confirmListener : dismiss);
        cancelView.setOnClickListener(cancelListener != null ? cancelListener : dismiss);
        dialog.show();
        return dialog;
    }
}
