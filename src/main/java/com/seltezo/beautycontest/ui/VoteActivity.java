/*
 * Presents the running campaign's works as a stack of vote cards and sends each vote straight to
 * ApiManagerV2. The RankListPresenter is used only to find the campaign: its loadWorks is
 * overridden to record the campaign id and fetch random pages of PAGE_SIZE works instead. Only the
 * card at position 0 can be swiped. A swipe removes the card at once and sends a like or an
 * unlike, and emptying the list fetches the next page.
 */
package com.seltezo.beautycontest.ui;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;
import android.widget.Toast;

import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.route.Activity;
import com.seltezo.beautycontest.VoteListAdapter;
import com.seltezo.beautycontest.presenter.impl.RankListPresenter;
import com.seltezo.beautycontest.ui.mvp.view.RankListView;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Voting: the running campaign's works in random order, one card each, a page at a time. The front
 * card is swiped right to like it, left to pass; it then leaves and the next is in front.
 */
@Activity(path = "challenge/vote/homepage")
public class VoteActivity extends BaseActivity implements RankListView {

    private static final int PAGE_SIZE = 10;

    private final VoteListAdapter adapter = new VoteListAdapter(this, null);
    private RankListPresenter presenter;
    private RecyclerView list;
    private int campaignId;
    /**
     * The last page requested; loadPage raises it before each request.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bct_activity_vote);
        list = (RecyclerView) findViewById(R.id.bct_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // Any card other than the first reports no swipe directions, so only the front
                // card moves.
                return holder.getAdapterPosition() == 0 ? super.getSwipeDirs(rv, holder) : 0;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY, int state, boolean active) {
                // The swipe offset is passed as a fraction of the list width: 270 px right on a
                // 1080 px list gives 0.25, and the same distance left gives -0.25.
                super.onChildDraw(c, rv, holder, dX, dY, state, active);
                ((VoteListAdapter.VoteViewHolder) holder).showVote(dX / rv.getWidth());
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // The vote display goes back to 0 once the swipe ends or is cancelled, so a reused
                // holder shows no leftover vote.
                super.clearView(rv, holder);
                ((VoteListAdapter.VoteViewHolder) holder).showVote(0);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // A right swipe is a like; the only other swipe allowed, left, is an unlike.
                vote(direction == ItemTouchHelper.RIGHT ? ApiManagerV2.TYPE.ADDLIKE : ApiManagerV2.TYPE.ADDUNLIKE);
            }
        }).attachToRecyclerView(list);
        presenter = new RankListPresenter(this) {
            @Override
            public void loadWorks(int id) {
                // The id is stored before loading, since loadPage and every vote read campaignId.
                campaignId = id;
                loadPage();
            }
        };
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    private void loadPage() {
        // The page number goes up even when the request fails, so the next load asks for the
        // following page; the first load asks for page 1.
        ApiManagerV2.getInstance().getRandomPhotos(campaignId, PAGE_SIZE, ++page, new Callback<ResponseTypes.RandomWorksResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.RandomWorksResponse> call, Response<ResponseTypes.RandomWorksResponse> response) {
                // A missing body or an unsuccessful reply is passed on as null, the same as a
                // network failure.
                showWorks(response.body() != null && response.body().isSuccess() ? response.body().getData() : null);
            }

            @Override
            public void onFailure(Call<ResponseTypes.RandomWorksResponse> call, Throwable t) {
                showWorks(null);
            }
        });
    }

    /**
     * Sends the vote on the front card, which leaves the list; the next page comes after the last.
     */
    private void vote(ApiManagerV2.TYPE type) {
        DetailWorkInfo work = adapter.getFirstWork();
        // The card leaves before the reply comes back. A failed vote only shows a message, and the
        // card is not put back.
        adapter.getWorks().remove(0);
        adapter.notifyItemRemoved(0);
        ApiManagerV2.getInstance().clickLike(campaignId, work.getPid(), type.getValue(), new Callback<ResponseTypes.TextResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.TextResponse> call, Response<ResponseTypes.TextResponse> response) {
                if (response.body() == null || !response.body().isSuccess()) {
                    // A missing body or an unsuccessful result reuses the failure path with a null
                    // Throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseTypes.TextResponse> call, Throwable t) {
                Toast.makeText(VoteActivity.this, R.string.bct_like_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // This is checked after the removal, so taking the last card asks for the next page.
        if (adapter.getItemCount() == 0) {
            loadPage();
        }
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
        if (works == null) {
            Toast.makeText(this, R.string.bct_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.getWorks().addAll(works);
        // New works go after those still listed: with 0 left and 10 arriving, positions 0 to 9 are
        // inserted.
        adapter.notifyItemRangeInserted(adapter.getItemCount() - works.size(), works.size());
    }

    /**
     * Nothing on this screen needs a submission count, so it is ignored.
     */
    @Override
    public void onSubmitCountLoaded(int count) {
    }
}
