/*
 * Wraps the photo-contest HTTP endpoints in a lazily created singleton that holds one Retrofit
 * instance and its generated ApiService. Each public method turns its arguments into query
 * parameters or multipart parts, then enqueues the call so the result arrives asynchronously on
 * the caller's Callback. Calls that act on the user's own photos never send the token itself; they
 * sign a path string containing the token with SignUtil and send only that signature. Responses
 * are parsed by Gson into the ResponseTypes wrappers, whose code field tells success from failure.
 */
package com.seltezo.beautycontest.v2model;

import android.graphics.Bitmap;

import com.cam001.util.BitmapUtil;
import com.cam001.util.SignUtil;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class ApiManagerV2 {
    /**
     * Read only when the constructor runs, so changing it after getInstance has built the
     * singleton has no effect on that instance.
     */
    private static String baseUrl = "https://api.photo-service.example/";
    /**
     * Created on first getInstance call and kept for the life of the process; there is no way here
     * to drop or rebuild it.
     */
    private static ApiManagerV2 instance;

    private Retrofit retrofit = null;
    private ApiService api = null;

    /**
     * Codes passed as int parameters, grouped by purpose, so constants in different groups share
     * numbers: ADDLIKE, REPORTSEXY and GENDERMAN all give 1.
     */
    public enum TYPE {
        ADDLIKE(1), ADDUNLIKE(2), REPORTSEXY(1), REPORTVIOLENCE(2), GENDERNONE(0), GENDERMAN(1), GENDERFEMAL(2);

        int value;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private ApiManagerV2(){
        // Gson converts the JSON bodies into the ResponseTypes classes; only the connect timeout
        // is set to 30 seconds, other timeouts keep OkHttp's defaults.
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                        new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .build()
                )
                .build();

        api = retrofit.create(ApiService.class);
    }

    /**
     * Lazy creation without locking, so the first call decides the base URL.
     */
    public static ApiManagerV2 getInstance(){
        if(instance == null){
            instance = new ApiManagerV2();
        }
        return instance;
    }

    // 只影响之后创建的实例
    public static void setUseTestServer(final boolean useTestServer) {
        baseUrl = useTestServer ? System.getProperty("test.server", "http://203.0.113.10:9090/") : "https://api.photo-service.example/";
    }

    /**
     * 请求活动信息
     */
    public void getCampaignInfo(Callback<ResponseTypes.CampaignResponse> callback){
        // Sends only the language part of the default locale, for example "en" for an English-US
        // device, so the server can localise the campaign texts.
        String language = Locale.getDefault().getLanguage();
        api.getCampaignInfo(language).enqueue(callback);
    }

    /**
     * 作品墙获取照片内容,按照时间和页码显示
     */
    public void getActivityPhotos(int activityId, int pageIndex, int pageSize, Callback<ResponseTypes.WorksResponse> callback){
        api.getActivityPhotos(activityId, pageIndex, pageSize).enqueue(callback);
    }

    // 获取我的图片信息
    public void getMyPhotos(int pageIndex, int pageSize, String uid,String token, Callback<ResponseTypes.PersonalWorksResponse> callback){
        // The signed string embeds the token, e.g. token abc gives "/photoApi/myPhotos?token=abc";
        // only the resulting signature and the uid reach the server.
        String url =  String.format("/photoApi/myPhotos?token=%s", token);
        String sign = SignUtil.sign(url);
        String language = Locale.getDefault().getLanguage();
        // Unlike getActivityPhotos, this call also carries the device language.
        api.getMyPhotos(pageIndex, pageSize, uid, sign,language).enqueue(callback);
    }

    public void getOtherPhotos(int pageIndex, int pageSize, String uid, Callback<ResponseTypes.PersonalWorksResponse> callback){
        String language = Locale.getDefault().getLanguage();
        api.getOtherPhotos(pageIndex, pageSize, uid,language).enqueue(callback);
    }

    /**
     * 作品墙获取照片内容,随机显示
     */
    public void getRandomPhotos(int activityId,int limit, int page, Callback<ResponseTypes.RandomWorksResponse> callback){
        api.getRandomPhotos(activityId,limit, page).enqueue(callback);
    }

    public void uploadPhoto(int activityId, String uid, String token, String img, double latitude, double longitude, Callback<ResponseTypes.TextResponse> callback){

        // 1024 and 1024 are passed to BitmapUtil as the size arguments for decoding the local file
        // at img.
        Bitmap bmp = BitmapUtil.decodeFile(img, 1024, 1024);

        if (null == bmp) {
            // When decoding gives no bitmap, the callback fails at once with a null Call and no
            // request is sent, so callbacks must cope with a null call argument.
            callback.onFailure(null, new Throwable("error decodeBmp!"));
            return;
        }

        // The photo is uploaded as JPEG at quality 75, not as the original file bytes.
        byte[] bytes = BitmapUtil.toByteArray(bmp, Bitmap.CompressFormat.JPEG, 75);
        // The bitmap is recycled as soon as the bytes exist; it must not be used after this line.
        BitmapUtil.recycle(bmp);

        // Same signing scheme as getMyPhotos, with the upload path in place of the list path.
        String url =  String.format("/photoApi/uploadPhoto?token=%s", token);
        String sign = SignUtil.sign(url);

        // The builder is a shared singleton, so reset must come first or parts from an earlier
        // upload would be sent again; the local path img becomes the filename of the image part.
        List<MultipartBody.Part> reqs = MultipartFormBuilder.getInstance().reset()
                .addTextPart("acId",String.valueOf(activityId))
                .addTextPart("latitude", String.valueOf(latitude))
                .addTextPart("longitude", String.valueOf(longitude))
                .addImagePart("image", img, bytes)
                .addTextPart("uid", String.valueOf(uid))
                .addTextPart("sign", sign)
                .build();

        api.uploadPhoto(reqs).enqueue(callback);
    }

    /**
     * 点赞 type : 1表示加赞，2表示取消赞
     */
    public void clickLike(int activityId, int pid, int type,  Callback<ResponseTypes.TextResponse> callback){
        // The wrapper takes pid before type but the service declares type before pid, so the
        // arguments are swapped here on purpose; type 1 adds a like and 2 removes it.
        api.clickLike(activityId, type, pid).enqueue(callback);

    }

    // 举报图片
    public void reportPhoto(int type, int pid, String detail, Callback<ResponseTypes.TextResponse> callback){
        api.postReport(type, pid, detail).enqueue(callback);

    }

    // 删除照片
    public void deletePhoto(int pid, int activityId, String uid, String token , Callback<ResponseTypes.TextResponse> callback){
        // Deletion is signed over the delete path, so a signature made for another endpoint cannot
        // be reused here.
        String url =  String.format("/photoApi/delPhoto?token=%s", token);
        String sign = SignUtil.sign(url);
        api.deletePhoto(pid, activityId, uid, sign).enqueue(callback);
    }

    public void getUserPhotoCount(String uid, int activityId, Callback<ResponseTypes.CountResponse> callback){
        api.getUserPhotoCount(uid, activityId).enqueue(callback);
    }





    // api接口

    interface ApiService{

        /// 请求活动信息
        @GET("activityApi/activityInfo")
        Call<ResponseTypes.CampaignResponse> getCampaignInfo(@Query("language")String language);


        ///作品墙获取照片内容,按照时间和页码显示
        @GET("activityApi/activityPhotos")
        Call<ResponseTypes.WorksResponse> getActivityPhotos(@Query("acId") int activityId,@Query("page")int page,@Query("pageSize")int pageSize);

        ///作品墙获取照片内容,随机显示
        @GET("activityApi/randPhotos")
        Call<ResponseTypes.RandomWorksResponse> getRandomPhotos(@Query("acId") int activityId,@Query("n")int limit, @Query("page")int page);

        // 获取我的图片信息
        @GET("photoApi/myPhotos")
        Call<ResponseTypes.PersonalWorksResponse> getMyPhotos(@Query("page")int page, @Query("pageSize")int pageSize, @Query("uid")String uid,@Query("sign")String needSign,@Query("language")String language);


        // 获取其他人图片信息
        @GET("photoApi/otherPhotos")
        Call<ResponseTypes.PersonalWorksResponse> getOtherPhotos(@Query("page")int page, @Query("pageSize")int pageSize, @Query("uid")String uid, @Query("language")String language);


        // 上传图片信息
        @Multipart
        @POST("photoApi/uploadPhoto")
        Call<ResponseTypes.TextResponse> uploadPhoto(@Part List<MultipartBody.Part> reqs);


        // 点赞 type : 1表示加赞，2表示取消赞
        @GET("photoApi/clickLike")
        Call<ResponseTypes.TextResponse> clickLike(@Query("acId") int activityId, @Query("type") int type,@Query("pid") int pid);

        // 删除图片
        @GET("photoApi/delPhoto")
        Call<ResponseTypes.TextResponse> deletePhoto(@Query("pid") int pid,@Query("acId") int activityId,@Query("uid") String uid,@Query("sign")String needSign);

        /**
         * Returns the number of photos a user has in one activity; the count comes back in
         * CountResponse data.
         */
        @GET("photoApi/userPhotoCount")
        Call<ResponseTypes.CountResponse> getUserPhotoCount(@Query("uid") String uid,@Query("acId") int activityId);

        // 举报图片
        @POST("photoReportApi/postData")
        Call<ResponseTypes.TextResponse> postReport(@Query("type")int type,@Query("pid")int pid,@Query("detail")String detail);
    }

}
