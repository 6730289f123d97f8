/*
 * Treats a response whose redirect flag is set as an expired or invalid token; subclasses call it
 * before they read the result.
 */
package com.seltezo.point.task;

import android.util.Log;

import com.seltezo.beautycontest.BeautyContestManager;
import com.seltezo.point.response.ApiResponse;

public class TokenValidator {
    public boolean isTokenInvalid(ApiResponse apiResponse) {
        // Assumes a non-null response; callers check the body for null first.
        boolean invalid = apiResponse.isRedirect();
        if (BeautyContestManager.DEBUG)
            Log.e("TokenDebug", "isTokenInvalid = " + invalid);
        return invalid;
    }
}
