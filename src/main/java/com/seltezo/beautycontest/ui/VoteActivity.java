package com.seltezo.beautycontest.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.route.Activity;
import com.seltezo.beautycontest.VoteListAdapter;
import com.seltezo.beautycontest.presenter.impl.RankListPresenter;
import com.seltezo.beautycontest.ui.mvp.view.RankListView;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.List;

/**
 * Voting: the running campaign's works, one card each.
 */
@Activity(path = "challenge/vote/homepage")
public class VoteActivity extends BaseActivity implements RankListView {

    private RankListPresenter presenter;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bct_activity_vote);
        list = (RecyclerView) findViewById(R.id.bct_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        presenter = new RankListPresenter(this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showCampaign(CampaignInfo campaign) {
        TextView title = (TextView) findViewById(R.id.bct_title);
        if (campaign == null) {
            title.setText(R.string.bct_no_campaign);
        } else {
            title.setText(campaign.getDescTitle());
        }
    }

    @Override
    public void showWorks(List<DetailWorkInfo> works) {
        list.setAdapter(new VoteListAdapter(this, works));
    }

    @Override
    public void onSubmitCountLoaded(int count) {
    }
}
