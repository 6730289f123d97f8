/*
 * Converts dp to pixels by delegating to ScreenUtils.dp2px, which rounds.
 */
package com.cydelor.common.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        return ScreenUtils.dp2px(context, dp);
    }
}
