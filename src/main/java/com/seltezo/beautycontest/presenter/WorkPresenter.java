/*
 * Contract for contest presenters: start begins the presenter's work, and uploadWork submits a
 * picture with its campaign, user and location.
 */
package com.seltezo.beautycontest.presenter;

import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.cydelor.login.UserInfo;

public interface WorkPresenter {

    void start();

    void uploadWork(CampaignInfo campaign , UserInfo user, String picPath, double longitude, double latitude);
}
