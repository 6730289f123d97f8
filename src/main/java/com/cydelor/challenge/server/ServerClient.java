/*
 * Lazily built singleton around a Retrofit ChatApi with a Gson converter. Each call takes an
 * already signed relative path and resolves it against a host chosen at call time, so the fixed
 * base only configures Retrofit and serves as the default host.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.server.model.FriendListResult;
import com.cydelor.challenge.server.response.BaseResponseModel;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The chat server's client. Paths are signed by the caller (UserManager.buildApiUrl); the host is
 * the test.server setting when it is set.
 */
public class ServerClient {
    private static final String BASE_URL = "http://api.chat.example/";
    private static ServerClient instance;
    private final ChatApi api;

    private ServerClient() {
        api = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ChatApi.class);
    }

    /**
     * synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized ServerClient getInstance() {
        if (instance == null) {
            instance = new ServerClient();
        }
        return instance;
    }

    public Call<BaseResponseModel<FriendListResult>> getFriendList(int type, String uid, long timeStamp, String url) {
        // @Url replaces the base URL for this request, and the three query parameters are appended
        // to the resolved url. A malformed test.server value makes HttpUrl.get throw
        // IllegalArgumentException.
        return api.getFriendList(HttpUrl.get(System.getProperty("test.server", BASE_URL)).resolve(url), type, uid, timeStamp);
    }

    interface ChatApi {
        @GET
        Call<BaseResponseModel<FriendListResult>> getFriendList(@Url HttpUrl url, @Query("type") int type, @Query("uid") String uid, @Query("timeStamp") long timeStamp);
    }
}
