/*
 * Names one concrete response class per endpoint so Retrofit and Gson can see what type the data
 * field holds. Each class only fixes the type argument of BaseResponse.
 */
package com.seltezo.beautycontest.v2model.response;

import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.beautycontest.v2model.infos.PersonalWorkInfo;

import java.util.List;

public class ResponseTypes {
    // 活动信息
    public class CampaignResponse extends BaseResponse<CampaignInfo> {}
    // 作品墙信息，主页获取作品墙获取的信息，按时间获取信息
    public class WorksResponse extends BaseResponse<List<DetailWorkInfo>> {}
    // 作品墙信息，主页获取作品墙获取的信息，随机获取信息
    public class RandomWorksResponse extends BaseResponse<List<DetailWorkInfo>> {}
    // 个人或者他人作品信息
    public class PersonalWorksResponse extends BaseResponse<PersonalWorkInfo> {}

    // 大多数用了文本信息
    public class TextResponse extends BaseResponse<String>{}

    /**
     * data is an Integer, so it stays null when the reply has no data field.
     */
    public class CountResponse extends BaseResponse<Integer>{}
}
