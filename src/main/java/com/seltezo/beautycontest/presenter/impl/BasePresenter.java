/*
 * Shared base for the contest presenters. It holds the API manager, a weak reference to the
 * hosting activity and a progress dialog, and gives empty defaults for the request methods that
 * subclasses override. checkSubmitLimit is the one request it makes itself: it shows the progress
 * dialog, asks the server how many photos the user has submitted, and sends every outcome to
 * onRequestDone. onRequestDone hides the dialog, and subclasses extend it to pass the count on.
 * setActivity must be called before any dialog can show, since both dialog helpers return early
 * without an activity.
 */
package com.seltezo.beautycontest.presenter.impl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.cam001.selfie.R;
import com.seltezo.beautycontest.BeautyContestManager;
import com.seltezo.beautycontest.presenter.WorkPresenter;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.beautycontest.v2model.response.BaseResponse;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.cydelor.login.UserInfo;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public  class BasePresenter implements WorkPresenter {

    /**
     * Path of a file under the external storage root.
     */
    public final static String DEV_PATH = Environment.getExternalStorageDirectory().toString() + "/.DEV/bct.dev";

    protected String authToken = null;
    /**
     * The shared ApiManagerV2 instance, through which every request made by the subclasses goes.
     */
    protected ApiManagerV2 apiManager = ApiManagerV2.getInstance();
    /**
     * Held weakly so that a presenter outliving its screen does not keep the activity from being
     * collected.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Holds the dialog from showProgress until hideProgress dismisses it.
     */
    private Dialog progressDialog = null;

    //region initialization 初始化
    //------------------------------------------------------------------------------

    public void setActivity(Activity act) {
        activityRef = new WeakReference<>(act);
    }

    /**
     * Callers pass a non-null body. The answer is the response's isTokenExpired flag, logged when
     * DEBUG is on.
     */
    public boolean isTokenInvalid(BaseResponse resp) {
        boolean invalid = resp.isTokenExpired();
        if (BeautyContestManager.DEBUG) Log.e("BctDebug", "isTokenInvalid = " + invalid);

        return invalid;
    }

    @Override
    public void start() {
        // The base isValid always returns true, and its result is not used here.
        isValid();
    }

    public boolean isValid() {
        return true;
    }
    //endregion


    //region public methods 公共方法
    //------------------------------------------------------------------------------

    public void detachView() {

    }



    /**
     * 加载投票界面的首个活动专栏
     */
    public void loadCampaign() {
    }

    /**
     * 获取某活动的投稿作品
     * @param campaignId
     */
    public void loadWorks(int campaignId) {
    }

    /**
     * 处理作品点赞事件
     * @param campaignId
     * @param photoId
     */
    public void likeWork(final int campaignId, final int photoId, final String uid) {

    }

    /**
     * 获取分页的我的或他人的作品
     * @param campaignId
     * @param page
     */
    public void loadPersonalWork(int campaignId, final int page, final String uid, final String token) {
    }


    /**
     * Empty here; UploadWorkPresenter supplies the request.
     */
    @Override
    public void uploadWork(CampaignInfo campaign , UserInfo user, String picPath, double longitude, double latitude) {
    }


    /**
     * 删除我的作品
     * @param campaignId
     * @param photoId
     * @param uid
     * @param token
     */
    public void deleteWork(final int campaignId, final int photoId, final String uid, String token) {
    }


    public void onWorkClicked(CampaignInfo campaign, DetailWorkInfo info,int position) {

    }

    public void onCampaignLoaded(CampaignInfo campaign) {

    }


    /**
     * 检测是否已达到投稿上限
     * @param campaign CampaignInfo，如为null则认为是默认活动
     * @param user 用户信息，非登录状态（即未登录）下没法验证状态
     */
    public void checkSubmitLimit(final CampaignInfo campaign, UserInfo user) {

        // Progress shows before the user check, so the null-user path still goes through
        // onRequestDone, which hides it.
        showProgress();
        if (user == null) {
            onRequestDone(-1);
            return;
        }

        // A null campaign falls back to campaign id 1.
        int cId = campaign == null?1:campaign.getId(); //默认为新活动
        apiManager.getUserPhotoCount(user.uid, cId, new Callback<ResponseTypes.CountResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.CountResponse> call, Response<ResponseTypes.CountResponse> response) {
                // −1 stands for an unknown count: no user, a failed call, or a body that is
                // missing or not successful.
                int count = -1;
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    count = response.body().getData();
                }
                onRequestDone(count);
            }

            @Override
            public void onFailure(Call<ResponseTypes.CountResponse> call, Throwable t) {
                onRequestDone(-1);
            }
        });
    }

    /**
     * Subclasses that override this must call super, or the dialog stays up.
     */
    protected void onRequestDone(int attachedCount) {
        hideProgress();
    }


    //------------------------------------------------------------------------------
    private void showProgress() {

        Activity activity = activityRef != null?activityRef.get():null;
        if (activity == null) {
            return;
        }

        // Returns while a dialog is already showing, so repeated calls leave one dialog on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // isDestroyed exists only from API 17. Older versions check isFinishing instead, and no
        // dialog is built for an activity that is going away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        } else if (activity.isFinishing()) {
            return;
        }

        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.camera_panel_progress);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The field is set even if show threw. isShowing then reports false, so a later call may
        // build a new dialog.
        progressDialog = dialog;
    }

    private void hideProgress() {
        Activity activity = activityRef != null?activityRef.get():null;
        if (activity == null) {
            return;
        }

        // A dialog whose activity is gone is left in the field and not dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            } else if (activity.isFinishing()) {
                return;
            }

            try {
                progressDialog.dismiss();
                // Cleared only after dismiss returns, so a dismiss that throws leaves the dialog
                // for the next hideProgress.
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
