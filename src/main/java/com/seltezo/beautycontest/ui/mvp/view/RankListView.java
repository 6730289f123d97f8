/*
 * Defines what the ranking screen is told: the campaign, its list of works, and the number of
 * submissions, which it may receive in separate calls.
 */
package com.seltezo.beautycontest.ui.mvp.view;

import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

public interface RankListView {

    void showCampaign(CampaignInfo campaign);

    /**
     * The works arrive in the order the screen should list them.
     */
    void showWorks(List<DetailWorkInfo> works);

    /**
     * -1 when the count could not be read.
     */
    void onSubmitCountLoaded(int count);
}
