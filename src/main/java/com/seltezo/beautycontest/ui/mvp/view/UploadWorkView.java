/*
 * Defines what the upload screen is told: that the token was rejected, that the submission limit
 * was reached, or how the submission turned out.
 */
package com.seltezo.beautycontest.ui.mvp.view;

import com.seltezo.beautycontest.v2model.response.BaseResponse;

public interface UploadWorkView {

    void onTokenInvalid();

    void onSubmitLimitAttached();

    /**
     * The server's answer on success, null on any failure.
     */
    void onSubmitResultAttached(BaseResponse response);
}
