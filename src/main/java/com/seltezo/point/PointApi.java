/*
 * Holds one Retrofit client for the points server, plus a SharedPreferences cache
 * ("sp_name_point_user") for the point user, a per-day count per uid, and the goods list. The task
 * classes call getInstance() and then one of the fetch or post methods with their own Retrofit
 * callback. The signed calls build their signature through SignUtils before enqueueing.
 * setUseTestServer drops the singleton, so the base URL it picks is used from the next
 * getInstance() on. References that callers already hold keep the old client.
 */
package com.seltezo.point;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cam001.util.SignUtils;
import com.seltezo.point.response.ResponseTypes;
import com.seltezo.point.presenter.PointResourceInfo;
import com.seltezo.point.presenter.PointUserInfo;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.UserInfo;

import java.security.DigestException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class PointApi {

    /**
     * Retrofit endpoints resolved against baseUrl; makeIntegral sends its signature as a "sign"
     * header, the other signed calls as a query parameter.
     */
    interface PointApiService {
        @GET("integralApi/listGoods")
        Call<ResponseTypes.PointListResponse> listGoods(@Query("type") int type);

        @POST("integralApi/makeIntegral")
        Call<ResponseTypes.StringResponse> makeIntegral(@Header("sign") String sign, @Query("type") int type, @Query("orderId") String orderId, @Query("uid") String uid);

        @GET("integralApi/integralAdstatus")
        Call<ResponseTypes.PersonalPointResponse> integralAdStatus(@Query("uid") String uid, @Query("sign") String sign);

        @GET("integralApi/consumeIntegral")
        Call<ResponseTypes.StringResponse> consumeIntegral(@Query("uid") String uid, @Query("sign") String sign, @Query("type") int type, @Query("shopId") int shopId);
    }

    /**
     * Read only when the constructor runs, so changing it alone has no effect on an existing
     * instance.
     */
    private static String baseUrl = "http://api.point.example/";


    public static void setUseTestServer(boolean useTestServer) {
        // In test mode the host comes from the "test.server" system property, with a built-in
        // fallback when that property is unset.
        baseUrl = useTestServer ? System.getProperty("test.server", "http://203.0.113.10:9090/") : "http://api.point.example/";
        instance = null;
    }

    private Retrofit retrofit = null;
    private PointApiService api = null;
    private static PointApi instance = null;
    private PointApi() {
        // Connect timeout is 30 seconds; other timeouts stay at OkHttp's defaults, and Gson turns
        // response bodies into the ResponseTypes classes.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        api = retrofit.create(PointApiService.class);
    }

    /**
     * Created lazily on first use and then reused until setUseTestServer sets instance back to
     * null.
     */
    public static PointApi getInstance() {
        if(instance == null) {
            instance = new PointApi();
        }
        return instance;
    }

    public void fetchGoods(Callback<ResponseTypes.PointListResponse> callback) {
        // The goods list is always requested with type 1.
        api.listGoods(1).enqueue(callback);
    }

    public void fetchAdStatus(String uid, String token, Callback<ResponseTypes.PersonalPointResponse> callback){
        // The token enters the request only through this signature; the call itself sends just uid
        // and sign.
        String url = String.format("/integralApi/integralAdstatus?token=%s", token);
        String sign = SignUtils.signPath(url);
        Log.e("PointDebug","sign:"+sign);
        api.integralAdStatus(uid, sign).enqueue(callback);
    }

    public void consumeIntegral(String uid, String token, int shopId, Callback<ResponseTypes.StringResponse> callback) {
        // Same signing pattern as fetchAdStatus, and the consume type is always 1.
        String url = String.format("/integralApi/consumeIntegral?token=%s", token);
        String sign = SignUtils.signPath(url);
        api.consumeIntegral(uid, sign, 1, shopId).enqueue(callback);
    }

    public void makeIntegral(String orderId, String uid, String token, Callback<ResponseTypes.StringResponse> callback) {
        // The signature covers orderId, token, type 1 and uid, while the request sends only
        // orderId, type and uid, plus the signature in a header.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("token", token);
        params.put("type", 1);
        params.put("uid", uid);
        String sign = "";
        try {
            sign = SignUtils.signParams(params);
        } catch (DigestException e) {
            e.printStackTrace();
        }
        api.makeIntegral(sign, 1, orderId, uid).enqueue(callback);
    }

    /**
     * Returns null when there is no user, the uid is empty, nothing is stored for that uid, or the
     * stored JSON is empty; the key is the prefix plus the uid, the same key savePointUser writes.
     */
    public PointUserInfo getPointUser(Context context, UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
        String content = preferences.getString("sp_key_point_user_" + userInfo.uid, "");
        if (StringUtils.isEmpty(content)) {
            Logger.log("UfotoLogin", "user info in SharedPreferences is null");
            return null;
        }
        return JsonUtils.fromJson(content, PointUserInfo.class);
    }

    /**
     * Does nothing without a uid; apply() commits the edit in the background, so an immediate
     * getPointUser in the same process still sees the new value through SharedPreferences' memory
     * cache.
     */
    public void savePointUser(Context context, PointUserInfo user, UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sp_key_point_user_" + userInfo.uid, JsonUtils.toJson(user));
        editor.apply();
    }


    /**
     * The key embeds today's date in yyyy-MM-dd form (default time zone), so the count starts
     * again at 0 when the date changes; keys from earlier days stay in the file.
     */
    public int getMakeTimes(Context context, UserInfo userInfo){
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            return 0;
        }
        SharedPreferences preferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
        Date now = new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(now); //可以方便地修改日期格式
        Log.e("PointDebug","data:"+date);
        return preferences.getInt("sp_key_point_user_" + date + "_" + userInfo.uid, 0);
    }

    /**
     * Must build the key exactly as getMakeTimes does, same prefix, date format and uid, or the
     * stored count would never be read back.
     */
    public void saveMakeTimes(Context context, int makeTimes, UserInfo userInfo){
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);

        Date now = new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(now); //可以方便地修改日期格式

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sp_key_point_user_" + date + "_" + userInfo.uid, makeTimes);
        editor.apply();
    }

    /**
     * The list is stored under a single key that does not include a uid, so every user shares the
     * same cached list and each save overwrites the last one.
     */
    public void savePointList(Context context, List<PointResourceInfo> resourceList) {
        SharedPreferences preferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sp_key_point_list", JsonUtils.toJson(resourceList));
        editor.apply();
    }

    public List<PointResourceInfo> getPointList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_name_point_user", Context.MODE_PRIVATE);
        String json = preferences.getString("sp_key_point_list", "");
        // An absent or empty entry gives null rather than an empty list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.fromJsonList(json, PointResourceInfo.class);
    }
}
