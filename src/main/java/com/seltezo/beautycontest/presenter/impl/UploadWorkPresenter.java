/*
 * Submits a photo to a contest campaign and reports the outcome to an UploadWorkView. Each call
 * makes one upload request. Each outcome leads to at most one view callback, and none when the
 * view is detached. No progress dialog is shown for the upload.
 */
package com.seltezo.beautycontest.presenter.impl;

import android.util.Log;

import com.seltezo.beautycontest.BeautyContestManager;
import com.seltezo.beautycontest.ui.mvp.view.UploadWorkView;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadWorkPresenter extends BasePresenter {

    private UploadWorkView view = null;

    public UploadWorkPresenter(UploadWorkView view) {
        this.view = view;
    }


    @Override
    public void uploadWork(CampaignInfo campaign, UserInfo user, String picPath, double longitude, double latitude) {

        // A null campaign falls back to id 1. user must not be null, because its uid and token are
        // read here.
        int cId = campaign == null?1:campaign.getId(); //默认为新活动
        // Arguments go in the order: campaign id, uid, token, picture path, latitude, longitude.
        apiManager.uploadPhoto(cId, user.uid, user.token, picPath, latitude, longitude, new Callback<ResponseTypes.TextResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.TextResponse> call, Response<ResponseTypes.TextResponse> response) {

                // Checks run in order: expired token, code 500 for the submit limit, success, then
                // any other error. A response without a body (an HTTP error) is a failed submit.
                if (response != null && response.body() != null) {
                    //Token verify
                    if (isTokenInvalid(response.body())) {
                        if (view != null) {
                            view.onTokenInvalid();
                        }
                        return;
                    }
                    else if(response.body().getCode() == 500 && view != null){
                        // 达到投稿上限的情况，返回错误码500
                        view.onSubmitLimitAttached();
                        // Logged only when DEBUG is on. The view check is part of this branch's
                        // condition, so with a detached view a code 500 falls through to the
                        // success or error branch, which then only logs.
                        if (BeautyContestManager.DEBUG) Log.e("BctDebug", "upLoadWork onResponse onSubmitLimitAttached");
                        return;
                    }
                    else if (response.body().isSuccess()) {

                        if (view != null) {
                            // On success the view receives the whole response body.
                            view.onSubmitResultAttached(response.body());
                        }
                        if (BeautyContestManager.DEBUG) Log.e("BctDebug", "upLoadWork onResponse success");
                        return;
                    }
                    else {
                        if (view != null) {
                            view.onSubmitResultAttached(null);
                        }
                        if (BeautyContestManager.DEBUG) Log.e("BctDebug", "upLoadWork onResponse onSubmitResultAttached " + response.body().getErrorMessage());
                        return;
                    }
                }
                if (view != null) {
                    view.onSubmitResultAttached(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.TextResponse> call, Throwable t) {
                // Logged only when DEBUG is on; the view then gets null as a failed submit.
                if (BeautyContestManager.DEBUG) Log.e("BctDebug", "upLoadWork onFailure Message = " + t.toString());
                if (view != null) {
                    view.onSubmitResultAttached(null);
                }
            }
        });
    }

}
