/*
 * Shows the running campaign and its ranked works, and submits a photo handed in as the intent's
 * data. rankPresenter.start begins loading, and the campaign and works come back through
 * showCampaign and showWorks. When a photo is waiting and the user is signed in, showCampaign asks
 * for the user's submission count. onSubmitCountLoaded then decides whether to upload through
 * uploadPresenter, and onSubmitResultAttached reloads the works after a success. Tapping a work
 * opens its page or its author's works, and a RESULT_OK from the work's page reloads the list.
 */
package com.seltezo.beautycontest.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.route.Activity;
import com.cam001.selfie.route.Router;
import com.cam001.util.DensityUtil;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginManager;
import com.seltezo.beautycontest.BeautyContestManager;
import com.seltezo.beautycontest.ItemSpacingDecoration;
import com.seltezo.beautycontest.OnRankItemClickListener;
import com.seltezo.beautycontest.RankListAdapter;
import com.seltezo.beautycontest.presenter.impl.RankListPresenter;
import com.seltezo.beautycontest.presenter.impl.UploadWorkPresenter;
import com.seltezo.beautycontest.ui.mvp.view.RankListView;
import com.seltezo.beautycontest.ui.mvp.view.UploadWorkView;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.beautycontest.v2model.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The contest's home: the running campaign and its works by rank. A photo given as the intent's
 * data is submitted to the campaign.
 */
@Activity(path = "bcthomepage")
public class RankListActivity extends BaseActivity implements RankListView, UploadWorkView, OnRankItemClickListener {

    /**
     * The adapter draws from this list, so updates change it in place and then notify the adapter.
     */
    private final List<DetailWorkInfo> works = new ArrayList<>();
    private RankListAdapter adapter;
    private RankListPresenter rankPresenter;
    private UploadWorkPresenter uploadPresenter;
    private CampaignInfo campaign;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bct_activity_rank_list);
        RecyclerView list = (RecyclerView) findViewById(R.id.bct_list);
        // Two columns, with 5 dp gaps between items.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.addItemDecoration(new ItemSpacingDecoration(DensityUtil.dp2px(this, 5)));
        adapter = new RankListAdapter(this, works);
        adapter.setListener(this);
        list.setAdapter(adapter);
        if (getIntent().getData() != null) {
            // Only the path of the data URI is kept; a non-null path marks a pending submission.
            photoPath = getIntent().getData().getPath();
        }
        rankPresenter = new RankListPresenter(this);
        rankPresenter.setActivity(this);
        uploadPresenter = new UploadWorkPresenter(this);
        rankPresenter.start();
    }

    @Override
    protected void onDestroy() {
        rankPresenter.detachView();
        uploadPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showCampaign(CampaignInfo campaign) {
        // The campaign is stored even when null; onItemClick, onActivityResult and the upload all
        // read it later.
        this.campaign = campaign;
        TextView title = (TextView) findViewById(R.id.bct_title);
        if (campaign == null) {
            title.setText(R.string.bct_no_campaign);
            return;
        }
        title.setText(campaign.getDescTitle());
        ((TextView) findViewById(R.id.bct_description)).setText(campaign.getDescription());
        if (campaign.getBanner() != null) {
            Glide.with(this).load(campaign.getBanner()).into((ImageView) findViewById(R.id.bct_banner));
        }
        if (photoPath != null) {
            UserInfo user = LoginManager.getInstance().getUserInfo(this);
            // A signed-out user is sent to the login route, and nothing is submitted at this
            // point.
            if (user == null) {
                Toast.makeText(this, R.string.bct_sign_in_to_submit, Toast.LENGTH_SHORT).show();
                Router.getInstance().build("login").exec(this);
            } else {
                // The upload waits for the user's submission count, which arrives in
                // onSubmitCountLoaded.
                rankPresenter.checkSubmitLimit(campaign, user);
            }
        }
    }

    @Override
    public void showWorks(List<DetailWorkInfo> works) {
        this.works.clear();
        // A null list leaves the grid empty rather than keeping the old works.
        if (works != null) {
            this.works.addAll(works);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSubmitCountLoaded(int count) {
        UserInfo user = LoginManager.getInstance().getUserInfo(this);
        // A negative count, or a user who signed out while waiting, is reported as a failed
        // submission. With the limit of 3, counts 0 to 2 go on to upload, and 3 or more only show
        // the limit message.
        if (count < 0 || user == null) {
            onSubmitResultAttached(null);
        } else if (count >= BeautyContestManager.SUBMIT_LIMIT) {
            onSubmitLimitAttached();
        } else {
            uploadPresenter.uploadWork(campaign, user, photoPath, 0, 0);
        }
    }

    @Override
    public void onTokenInvalid() {
        BeautyContestManager.onTokenInvalid(this);
    }

    @Override
    public void onSubmitLimitAttached() {
        Toast.makeText(this, R.string.bct_submit_limit, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubmitResultAttached(BaseResponse response) {
        // A null response counts as a failed submission. After a success the works reload so the
        // new entry can appear.
        if (response == null) {
            Toast.makeText(this, R.string.bct_submit_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, R.string.bct_submit_done, Toast.LENGTH_SHORT).show();
        rankPresenter.loadWorks(campaign.getId());
    }

    @Override
    public void onItemClick(int type, int position) {
        DetailWorkInfo work = works.get(position);
        // Type 0 opens the work's page for a result; any other type opens the author's works.
        if (type == 0) {
            startActivityForResult(new Intent(this, DetailWorkActivity.class)
                    .putExtra(DetailWorkActivity.EXTRA_WORK, work)
                    .putExtra(DetailWorkActivity.EXTRA_CAMPAIGN_ID, campaign.getId()), 1);
        } else {
            startActivity(new Intent(this, PersonalWorkActivity.class)
                    .putExtra(PersonalWorkActivity.EXTRA_UID, work.getUid())
                    .putExtra(PersonalWorkActivity.EXTRA_NAME, work.getUserName())
                    .putExtra(DetailWorkActivity.EXTRA_CAMPAIGN_ID, campaign.getId()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the works, whatever the request code.
        if (resultCode == RESULT_OK && campaign != null) {
            rankPresenter.loadWorks(campaign.getId());
        }
    }
}
