/*
 * Fetches the goods list through PointApi.fetchGoods and hands it to a ResourceListCallback.
 * Callers get either a non-empty list or null, never an empty list. Unlike the signed tasks, it
 * does not check the token.
 */
package com.seltezo.point.task;

import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.presenter.PointResourceInfo;
import com.seltezo.point.response.ResponseTypes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceListLoader {
    private PointCallbacks.ResourceListCallback callback = null;

    public ResourceListLoader(PointCallbacks.ResourceListCallback callback) {
        this.callback = callback;
    }

    public void loadResourceList() {
        Callback<ResponseTypes.PointListResponse> callback = new Callback<ResponseTypes.PointListResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.PointListResponse> call, Response<ResponseTypes.PointListResponse>  response) {

                // A missing body and a refused request are both reported as null, the same as a
                // network failure.
                if (response == null || response.body() == null || !response.body().isSuccess()) {
                    if (ResourceListLoader.this.callback != null) {
                        ResourceListLoader.this.callback.onListLoaded(null);
                    }
                    return;
                }
                List<PointResourceInfo> resourceInfo = response.body().getData();
                // An empty or missing data list is also mapped to null, so a non-null result
                // always has at least one entry.
                if (resourceInfo != null && resourceInfo.size() > 0) {
                    if (ResourceListLoader.this.callback != null) {
                        ResourceListLoader.this.callback.onListLoaded(resourceInfo);
                    }
                } else {
                    if (ResourceListLoader.this.callback != null) {
                        ResourceListLoader.this.callback.onListLoaded(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.PointListResponse> call, Throwable t) {
                if (ResourceListLoader.this.callback != null) {
                    ResourceListLoader.this.callback.onListLoaded(null);
                }
            }
        };

        PointApi.getInstance().fetchGoods(callback);
    }
}
