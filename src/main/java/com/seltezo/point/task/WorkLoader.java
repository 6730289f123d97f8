/*
 * Loads the user's personal point state through PointApi.fetchAdStatus and passes it to a
 * WorkCallback. Every failure is reported as onWorkLoaded(null). It does not check the token, so
 * onFinish is never called.
 */
package com.seltezo.point.task;

import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.presenter.PersonalPointWork;
import com.seltezo.point.response.ResponseTypes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkLoader {
    private PointCallbacks.WorkCallback callback = null;

    public WorkLoader(PointCallbacks.WorkCallback callback) {
        this.callback = callback;
    }

    public void loadWork(String uid, String token) {

        Callback<ResponseTypes.PersonalPointResponse> callback = new Callback<ResponseTypes.PersonalPointResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.PersonalPointResponse> call, Response<ResponseTypes.PersonalPointResponse> response) {

                // A missing body, a refused request and a transport failure all give the caller
                // null.
                if (response == null || response.body() == null || !response.body().isSuccess()) {
                    if (WorkLoader.this.callback != null) {
                        WorkLoader.this.callback.onWorkLoaded(null);
                    }
                    return;
                }
                // The server's data is passed on unchecked, so it can itself be null even when the
                // request succeeded.
                PersonalPointWork work = response.body().getData();
                if (WorkLoader.this.callback != null) {
                    WorkLoader.this.callback.onWorkLoaded(work);
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.PersonalPointResponse> call, Throwable t) {
                if (WorkLoader.this.callback != null) {
                    WorkLoader.this.callback.onWorkLoaded(null);
                }
            }
        };

        PointApi.getInstance().fetchAdStatus(uid, token, callback);
    }
}
