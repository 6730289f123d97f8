/*
 * Drives the rank list screen. start loads the current campaign, and once it arrives its works are
 * loaded; both results go to a RankListView. The works request waits for the campaign reply
 * because it needs the campaign id. The presenter also passes the submit count from the base
 * checkSubmitLimit to the view through onRequestDone. detachView clears the view, and responses
 * that arrive after that are dropped.
 */
package com.seltezo.beautycontest.presenter.impl;

import com.seltezo.beautycontest.ui.mvp.view.RankListView;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankListPresenter extends BasePresenter {

    private RankListView view = null;


    public RankListPresenter(RankListView view) {
        this.view = view;
    }


    //region 初始化
    //------------------------------------------------------------------------------

    @Override
    public void start() {
        // The base start only runs isValid, so campaign loading begins here.
        super.start();
        loadCampaign();
    }

    @Override
    public void detachView() {
        this.view = null;
    }
    //endregion


    //region 加载数据
    //------------------------------------------------------------------------------

    /**
     * 加载投票界面的首个活动专栏
     */
    @Override
    public void loadCampaign() {
        apiManager.getCampaignInfo(new Callback<ResponseTypes.CampaignResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.CampaignResponse> call, Response<ResponseTypes.CampaignResponse> response) {
                // Success needs a response, a body and its success flag; anything else shows a
                // null campaign.
                if (response != null && response.body() != null && response.body().isSuccess()) {

                    // If the view is detached, the campaign is dropped and no works are loaded.
                    if (RankListPresenter.this.view != null ) {
                        CampaignInfo campaign = response.body().getData();
                        RankListPresenter.this.view.showCampaign(campaign);
                        // A successful reply without a campaign still reaches showCampaign as
                        // null, but no works are requested.
                        if (campaign != null) {
                            RankListPresenter.this.loadWorks(campaign.getId());
                        }
                    }
                } else {
                    if (RankListPresenter.this.view != null ) {
                        RankListPresenter.this.view.showCampaign(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.CampaignResponse> call, Throwable t) {
                if (RankListPresenter.this.view != null ) {
                    RankListPresenter.this.view.showCampaign(null);
                }
            }
        });

    }

    /**
     * 获取某活动的投稿作品
     * @param campaignId
     */
    @Override
    public void loadWorks(int campaignId) {
        // Requests the first page, with a page size of 10.
        apiManager.getActivityPhotos(campaignId, 1, 10, new Callback<ResponseTypes.WorksResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.WorksResponse> call, Response<ResponseTypes.WorksResponse> response) {
                // showWorks gets the list on success and null on any failure, so the view must
                // handle null.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    List<DetailWorkInfo> works = response.body().getData();

                    if (RankListPresenter.this.view != null ) {
                        RankListPresenter.this.view.showWorks(works);
                    }
                } else {
                    if (RankListPresenter.this.view != null ) {
                        RankListPresenter.this.view.showWorks(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.WorksResponse> call, Throwable t) {
                if (RankListPresenter.this.view != null ) {
                    RankListPresenter.this.view.showWorks(null);
                }
            }
        });
    }

    //endregion


    @Override
    protected void onRequestDone(int attachedCount) {
        // super hides the progress dialog first. The view then gets the count, which is −1 when it
        // is unknown.
        super.onRequestDone(attachedCount);
        if (view != null) {
            view.onSubmitCountLoaded(attachedCount);
        }
    }
}
