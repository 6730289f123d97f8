/*
 * Reports a finished ad order to the points server through PointApi.makeIntegral and passes the
 * outcome to a ConsumeCallback. A static list of order ids shared by every instance suppresses a
 * second report for an order whose request has not yet come back. Each order id is removed from
 * that list when its response or failure arrives.
 */
package com.seltezo.point.task;

import android.text.TextUtils;

import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.response.ResponseTypes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdPointReporter extends TokenValidator {
    // orders whose request is still in flight, to avoid reporting twice
    private static List<String> pendingAds = new ArrayList<>();
    private PointCallbacks.ConsumeCallback callback = null;

    public AdPointReporter(PointCallbacks.ConsumeCallback callback) {
        this.callback = callback;
    }

    public void reportAd(final String orderId, String uid, String token) {
        // Only non-empty ids are recorded, so calls with an empty or null orderId are never
        // suppressed as duplicates.
        if (pendingAds.contains(orderId)) {
            return;
        }

        if (!TextUtils.isEmpty(orderId)) {
            pendingAds.add(orderId);
        }

        // Has three outcomes: a missing body gives (false, orderId, -1), an invalid token gives
        // onFinish only, and otherwise the server's success flag and code are passed on.
        Callback<ResponseTypes.StringResponse> callback = new Callback<ResponseTypes.StringResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.StringResponse> call, Response<ResponseTypes.StringResponse>  response) {
                // Removing the id before any other step lets the same order be reported again
                // after every outcome, including token failure.
                pendingAds.remove(orderId);
                if (response == null || response.body() == null) {
                    if (AdPointReporter.this.callback != null) {
                        AdPointReporter.this.callback.onConsumeResult(false, orderId, -1);
                    }
                    return;
                }

                if (isTokenInvalid(response.body())) {
                    if (AdPointReporter.this.callback != null) {
                        AdPointReporter.this.callback.onFinish();
                    }
                    return;
                }

                if (AdPointReporter.this.callback != null) {
                    AdPointReporter.this.callback.onConsumeResult(response.body().isSuccess(), orderId, response.body().getCode());
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.StringResponse> call, Throwable t) {
                // A network or parsing failure is reported with the same -1 code as a missing
                // body.
                pendingAds.remove(orderId);
                if (AdPointReporter.this.callback != null) {
                    AdPointReporter.this.callback.onConsumeResult(false, orderId, -1);
                }
            }
        };

        PointApi.getInstance().makeIntegral(orderId, uid, token, callback);
    }
}
