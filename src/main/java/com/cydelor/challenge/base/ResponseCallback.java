/*
 * Retrofit callback base that routes each outcome to one of three abstract handlers, so subclasses
 * never see the Call or the Response.
 */
package com.cydelor.challenge.base;

import com.cydelor.challenge.server.response.BaseResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sorts a chat server answer: success code, another code (onFailure), or no answer (onError).
 */
public abstract class ResponseCallback<T extends BaseResponseModel<?>> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // Retrofit gives no body for non-2xx statuses, and such an empty body is reported with the
        // HTTP code and message.
        if (body == null) {
            onError(response.code(), response.message());
        } else if (body.code == BaseResponseModel.CODE_SUCCESS) {
            onSuccess(body);
        } else {
            onFailure(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network or conversion failure. The -1 marks that there is no HTTP code.
        onError(-1, t.getMessage());
    }

    protected abstract void onSuccess(T responseModel);

    protected abstract void onFailure(T responseModel);

    protected abstract void onError(int errCode, String errMsg);
}
