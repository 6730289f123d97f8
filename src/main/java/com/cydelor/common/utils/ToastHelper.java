/*
 * Shows a short toast with a string resource's text in the given activity.
 */
package com.cydelor.common.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Activity activity, int textId) {
        Toast.makeText(activity, textId, Toast.LENGTH_SHORT).show();
    }
}
