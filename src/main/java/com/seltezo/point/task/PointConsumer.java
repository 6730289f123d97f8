/*
 * Spends a user's points on a shop item through PointApi.consumeIntegral and reduces the reply to
 * a boolean for a ResultCallback. The response is checked in a fixed order: missing body, then
 * invalid token, then the server's success flag.
 */
package com.seltezo.point.task;

import android.util.Log;

import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.response.ResponseTypes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PointConsumer extends TokenValidator {
    private PointCallbacks.ResultCallback callback = null;

    public PointConsumer(PointCallbacks.ResultCallback callback) {
        this.callback = callback;
    }

    public void consumePoints(final String uid, String token, int shopId) {

        Callback<ResponseTypes.StringResponse> callback = new Callback<ResponseTypes.StringResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.StringResponse> call, Response<ResponseTypes.StringResponse> response) {
                // A missing body, a server refusal and a transport failure all reach the caller as
                // onResult(false), so the caller cannot tell them apart.
                if (response == null || response.body() == null) {
                    if (PointConsumer.this.callback != null) {
                        PointConsumer.this.callback.onResult(false);
                    }
                    return;
                }
                // An invalid token ends the call with onFinish and no onResult, so callers must
                // handle both methods.
                if (isTokenInvalid(response.body())) {
                    if (PointConsumer.this.callback != null) {
                        PointConsumer.this.callback.onFinish();
                    }
                    return;
                }
                // Success is taken only from the body's flag; the message is just logged.
                if (response.body().isSuccess()) {
                    Log.e("PointDebug","mess:"+response.body().getMessage());
                    if (PointConsumer.this.callback != null) {
                        PointConsumer.this.callback.onResult(true);
                    }
                } else {
                    if (PointConsumer.this.callback != null) {
                        PointConsumer.this.callback.onResult(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.StringResponse> call, Throwable t) {
                if (PointConsumer.this.callback != null) {
                    PointConsumer.this.callback.onResult(false);
                }
            }
        };

        PointApi.getInstance().consumeIntegral(uid, token, shopId, callback);
    }
}
