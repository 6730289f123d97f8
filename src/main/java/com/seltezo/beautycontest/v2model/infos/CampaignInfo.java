/*
 * Holds the campaign details returned by the activity info endpoint, with fields filled by Gson
 * through their names. Screens read the banner, texts, tips and prize information through the
 * getters.
 */
package com.seltezo.beautycontest.v2model.infos;

import java.io.Serializable;

/**
 * 活动信息
 */
public class CampaignInfo implements Serializable {
    /**
     * Not used inside this class; available for log tags.
     */
    public final static String TAG = "CampaignInfoV2";
    /**
     * Fixed so that serialized copies stay readable after the class changes.
     */
    private static final long serialVersionUID = 108179318882798725L;
    int id;
    String banner;
    String description;
    int isEnable;
    String tips;
    String winning;
    String endTime;
    String descriptionTitle;
    String tipsTitle;
    String winningTitle;
    String bannerTitle;
    String activeHint;
    String startTime;


    public int getId(){
        return id;
    }

    @Override
    public String toString() {
        // Leaves out id, startTime and most of the title fields, so log output does not show them.
        return "banner=" + banner +
                ", description=" + description +
                ", isEnable=" + isEnable +
                ", tips=" + tips +
                ", winning=" + winning +
                ", endTime=" + endTime +
                ", descriptionTitle=" + descriptionTitle +
                ", activeHint=" + activeHint;
    }

    public String getBanner() {
        return banner;
    }

    public String getDescTitle() {
        return this.descriptionTitle;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns true when the server sends 0, so a value of 1 reads as not enabled.
     */
    public boolean getIsEnable(){
        return this.isEnable == 0;
    }

    public String getTips(){
        return this.tips;
    }

    public String getWinning(){
        return this.winning;
    }

    public String getRankHint(){
        return this.activeHint;
    }




}
