/*
 * Loads one page of a user's submitted works and hands it to a PersonalWorkView. The token decides
 * the request: a null or empty token asks for another user's photos, and any other token asks for
 * the signed-in user's own photos. Both requests share one callback. The view gets the page, null
 * on any failure, or only onTokenInvalid when the token has expired.
 */
package com.seltezo.beautycontest.presenter.impl;

import android.text.TextUtils;

import com.seltezo.beautycontest.ui.mvp.view.PersonalWorkView;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;
import com.seltezo.beautycontest.v2model.infos.PersonalWorkInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalWorkPresenter extends BasePresenter {

    /**
     * Package-private and set to null by detachView; every callback checks it before use.
     */
    PersonalWorkView view = null;

    public PersonalWorkPresenter(PersonalWorkView view) {
        this.view = view;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void loadPersonalWork(int campaignId, final int page, final String uid, final String token) {
        Callback<ResponseTypes.PersonalWorksResponse> callback = new Callback<ResponseTypes.PersonalWorksResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.PersonalWorksResponse> call, Response<ResponseTypes.PersonalWorksResponse> response) {
                if (response != null && response.body() != null) {

                    //Token verify
                    if (isTokenInvalid(response.body()) ) {
                        if (view != null) {
                            view.onTokenInvalid();
                        }
                        // An expired token ends here, so the view gets no showPersonalWork call.
                        return ;
                    }
                    else if (response.body().isSuccess()) {
                        PersonalWorkInfo work = response.body().getData();
                        // Tags the returned page with the uid it was requested for before the view
                        // receives it.
                        work.setUid(uid);
                        if (view != null) {
                            view.showPersonalWork(work);
                        }
                        return;
                    }
                }

                // Reached for a missing body, or for a body that is neither an expired token nor
                // successful.
                if (view != null) {
                    view.showPersonalWork(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.PersonalWorksResponse> call, Throwable t) {
                if (view != null) {
                    view.showPersonalWork(null);
                }
            }
        };

        // Both requests ask for pages of 10. TextUtils.isEmpty treats null and "" alike.
        if(TextUtils.isEmpty(token)){
            apiManager.getOtherPhotos(page, 10, uid, callback);
        }else{
            apiManager.getMyPhotos(page, 10, uid, token, callback);
        }
    }
}
