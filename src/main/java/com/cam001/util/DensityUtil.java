/*
 * Converts dp to pixels for a context by delegating to ScreenUtils.dp2px.
 */
package com.cam001.util;

import android.content.Context;

import com.cydelor.common.utils.ScreenUtils;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }
}
