/*
 * Lists one user's contest works a page at a time through PersonalWorkPresenter, which answers
 * through showPersonalWork. page counts the pages already shown and rises only on a success, so
 * loadNextPage asks for page + 1 and a page that failed is asked for again. More is hidden when
 * tapped and shown again after a reply if works remain or a later page failed.
 */
package com.seltezo.beautycontest.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginManager;
import com.seltezo.beautycontest.BeautyContestManager;
import com.seltezo.beautycontest.VoteListAdapter;
import com.seltezo.beautycontest.presenter.impl.PersonalWorkPresenter;
import com.seltezo.beautycontest.ui.mvp.view.PersonalWorkView;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.beautycontest.v2model.infos.PersonalWorkInfo;

import java.util.List;

/**
 * One user's works, newest first, a page at a time. One's own are asked for with the token.
 */
public class PersonalWorkActivity extends BaseActivity implements PersonalWorkView {

    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_NAME = "userName";

    private final VoteListAdapter adapter = new VoteListAdapter(this, null);
    private PersonalWorkPresenter presenter;
    private RecyclerView list;
    private View more;
    private String uid;
    private String token;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bct_activity_personal);
        list = (RecyclerView) findViewById(R.id.bct_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        more = findViewById(R.id.bct_more);
        uid = getIntent().getStringExtra(EXTRA_UID);
        UserInfo user = LoginManager.getInstance().getUserInfo(this);
        // A signed-out user, or one viewing someone else's works, gets a null token.
        token = user != null && user.uid.equals(uid) ? user.token : null;
        presenter = new PersonalWorkPresenter(this);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more.setVisibility(View.GONE);
                loadNextPage();
            }
        });
        loadNextPage();
    }

    private void loadNextPage() {
        // The campaign id comes under DetailWorkActivity's key and defaults to 1.
        presenter.loadPersonalWork(getIntent().getIntExtra(DetailWorkActivity.EXTRA_CAMPAIGN_ID, 1), page + 1, uid, token);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onTokenInvalid() {
        BeautyContestManager.onTokenInvalid(this);
    }

    @Override
    public void showPersonalWork(PersonalWorkInfo work) {
        if (work == null) {
            Toast.makeText(this, R.string.bct_load_failed, Toast.LENGTH_SHORT).show();
            // After a failed first page, More stays hidden. After a failed later page it comes
            // back, so the user can retry that same page.
            more.setVisibility(page > 0 ? View.VISIBLE : View.GONE);
            return;
        }
        page++;
        // The page goes under the works shown, so the list stays where the user is.
        List<DetailWorkInfo> works = adapter.getWorks();
        int shown = works.size();
        works.addAll(work.getDetailWorks());
        // With 10 works shown and 10 more arriving, positions 10 to 19 are announced as inserted.
        adapter.notifyItemRangeInserted(shown, works.size() - shown);
        // The title uses the name extra, or the uid when there is none, along with the server's
        // total.
        String name = getIntent().getStringExtra(EXTRA_NAME);
        ((TextView) findViewById(R.id.bct_title)).setText(getString(R.string.bct_personal_title, name != null ? name : uid, work.getTotal()));
        // More stays visible while fewer works are listed than the total: 20 of 25 keeps it, and
        // 25 of 25 hides it.
        more.setVisibility(works.size() < work.getTotal() ? View.VISIBLE : View.GONE);
    }
}
