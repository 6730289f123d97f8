/*
 * Handles the delete and like requests of the work detail screen and reports the results to a
 * DetailWorkView. Every callback checks the view first, because detachView sets it to null and any
 * response that arrives afterwards is dropped.
 */
package com.seltezo.beautycontest.presenter.impl;

import android.util.Log;

import com.seltezo.beautycontest.ui.mvp.view.DetailWorkView;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailWorkPresenter extends BasePresenter  {

    /**
     * Log tag shared by both requests.
     */
    private final String tag = "DetailWksPagePsImpl";
    private DetailWorkView view = null;

    public DetailWorkPresenter(DetailWorkView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void deleteWork(int campaignId, int photoId, String uid, String token) {
        apiManager.deletePhoto(photoId, campaignId, uid, token, new Callback<ResponseTypes.TextResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.TextResponse> call, Response<ResponseTypes.TextResponse> response) {

                // Only an expired token is reported to the view. Any response with a body,
                // successful or not, is then logged as "deleteWork SUCCESS!", and a network
                // failure is only logged.
                if (response != null && response.body() != null) {

                    //Token verify
                    if (isTokenInvalid(response.body()) && view != null) {
                        view.onTokenInvalid();
                    }
                    Log.e(tag, "deleteWork SUCCESS!");
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.TextResponse> call, Throwable t) {
                Log.e(tag, "deleteWork FAIL!");
            }
        });
    }

    /**
     * Sends the campaign id, the photo id and the ADDLIKE type value.
     */
    @Override
    public void likeWork(int campaignId, int photoId, String uid) {
        // The view gets the body's success flag, or false on a network failure or a response
        // without a body (an HTTP error).
        apiManager.clickLike(campaignId, photoId, ApiManagerV2.TYPE.ADDLIKE.getValue(), new Callback<ResponseTypes.TextResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.TextResponse> call, Response<ResponseTypes.TextResponse> response) {
                if (response != null && response.body() != null) {

                    if (view != null) {
                        boolean result = response.body().isSuccess();
                        view.onLikeResult(result);
                    }
                } else if (view != null) {
                    view.onLikeResult(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.TextResponse> call, Throwable t) {
                if (view != null) {
                    view.onLikeResult(false);
                }
            }
        });
    }
}
