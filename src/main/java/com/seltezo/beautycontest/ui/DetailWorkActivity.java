/*
 * Shows one contest work passed in the intent and sends like and delete requests through
 * DetailWorkPresenter, whose replies come back through the DetailWorkView methods. The like count
 * is kept locally and raised by one on a confirmed like, not reloaded from the server. Any change
 * sets RESULT_OK so the list that opened this page can reload.
 */
package com.seltezo.beautycontest.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.util.NumberFormatUtil;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginManager;
import com.seltezo.beautycontest.BeautyContestManager;
import com.seltezo.beautycontest.presenter.impl.DetailWorkPresenter;
import com.seltezo.beautycontest.ui.mvp.view.DetailWorkView;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

/**
 * A work's page: the picture, its author and likes; like it, or delete it when it is one's own.
 */
public class DetailWorkActivity extends BaseActivity implements DetailWorkView {

    public static final String EXTRA_WORK = "work";
    public static final String EXTRA_CAMPAIGN_ID = "campaignId";

    private DetailWorkPresenter presenter;
    private DetailWorkInfo work;
    private int campaignId;
    private int likes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bct_activity_work);
        work = getIntent().getParcelableExtra(EXTRA_WORK);
        // Without the extra, campaign 1 is used.
        campaignId = getIntent().getIntExtra(EXTRA_CAMPAIGN_ID, 1);
        // The work extra must be present, since its like count is read straight away.
        likes = work.getLikeNum();
        presenter = new DetailWorkPresenter(this);
        Glide.with(this).load(work.getImgUrl()).apply(new RequestOptions().placeholder(R.drawable.ic_browse_default_34))
                .into((ImageView) findViewById(R.id.bct_work_image));
        ((TextView) findViewById(R.id.bct_work_author)).setText(work.getUserName() != null ? work.getUserName() : work.getUid());
        showLikes();

        // The user is read once at creation, and both buttons use this value even if the sign-in
        // changes later.
        final UserInfo user = LoginManager.getInstance().getUserInfo(this);
        findViewById(R.id.bct_work_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the reply, so a second tap cannot send a second
                // like. A failure enables it again; a success leaves it off.
                v.setEnabled(false);
                // A signed-out user sends a null uid.
                presenter.likeWork(campaignId, work.getPid(), user == null ? null : user.uid);
            }
        });
        View delete = findViewById(R.id.bct_work_delete);
        // Only the work's owner sees Delete, so user is non-null whenever its listener can run.
        delete.setVisibility(user != null && user.uid.equals(work.getUid()) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                presenter.deleteWork(campaignId, work.getPid(), user.uid, user.token);
                // The result is set as soon as the request is sent, without waiting for the reply.
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    private void showLikes() {
        ((TextView) findViewById(R.id.bct_work_likes)).setText(getString(R.string.bct_likes, NumberFormatUtil.formatCount(likes)));
    }

    @Override
    public void onTokenInvalid() {
        BeautyContestManager.onTokenInvalid(this);
    }

    @Override
    public void onLikeResult(boolean success) {
        if (success) {
            // A confirmed like raises the count shown by one, for example from 41 to 42, and
            // RESULT_OK makes RankListActivity reload its works.
            likes++;
            showLikes();
            ((TextView) findViewById(R.id.bct_work_like)).setText(R.string.bct_liked);
            setResult(RESULT_OK);
        } else {
            findViewById(R.id.bct_work_like).setEnabled(true);
            Toast.makeText(this, R.string.bct_like_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
