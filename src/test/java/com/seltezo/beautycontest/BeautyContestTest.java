/*
 * End-to-end tests of the beauty-contest screens and presenters against a local replacement
 * server, which is started once and reached through ApiManagerV2. Network callbacks arrive off the
 * main thread, so each test gathers them in a list and polls it with waitFor, which also runs the
 * main looper so that activity and view updates happen. upload and count go through the real
 * client and presenter to seed and check server state. That state lasts for the whole class, so
 * each test uses its own campaign ids and users. Activities are built with Robolectric, and their
 * started intents, toasts and dialogs are read through shadows.
 */
package com.seltezo.beautycontest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginManager;
import com.seltezo.beautycontest.presenter.impl.DetailWorkPresenter;
import com.seltezo.beautycontest.presenter.impl.PersonalWorkPresenter;
import com.seltezo.beautycontest.presenter.impl.RankListPresenter;
import com.seltezo.beautycontest.presenter.impl.UploadWorkPresenter;
import com.seltezo.beautycontest.ui.DetailWorkActivity;
import com.seltezo.beautycontest.ui.PersonalWorkActivity;
import com.seltezo.beautycontest.ui.RankListActivity;
import com.seltezo.beautycontest.ui.VoteActivity;
import com.seltezo.beautycontest.ui.mvp.view.DetailWorkView;
import com.seltezo.beautycontest.ui.mvp.view.PersonalWorkView;
import com.seltezo.beautycontest.ui.mvp.view.RankListView;
import com.seltezo.beautycontest.ui.mvp.view.UploadWorkView;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.beautycontest.v2model.infos.PersonalWorkInfo;
import com.seltezo.beautycontest.v2model.response.BaseResponse;
import com.seltezo.beautycontest.v2model.response.ResponseTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.ContestEndpoints;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BeautyContestTest {

    // One server for the whole class: ApiManagerV2 keeps the address it was first created with.
    private static ContestEndpoints contest;
    private Application app;
    private String photo;

    @Before
    public void setUp() throws Exception {
        // The static field survives between tests while the Robolectric application does not, so
        // the server and the test-server switch are set only on the first run.
        if (contest == null) {
            ReplacementServer.start();
            contest = ContestEndpoints.last;
            ApiManagerV2.setUseTestServer(true);
        }
        app = RuntimeEnvironment.getApplication();
        // A fresh blank 40x30 PNG is written for every test, because the cache directory belongs
        // to the application created for that test.
        File file = new File(app.getCacheDir(), "selfie.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = file.getPath();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds: the real sleep lets network threads progress, then idling
        // the main looper by 10 ms runs the callbacks they posted.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static Object next(List<Object> calls) throws InterruptedException {
        waitFor(() -> !calls.isEmpty());
        // Removes from the front, so results come out in the order the callbacks added them.
        return calls.remove(0);
    }

    private static CampaignInfo campaign(int id) {
        // Only the id is set; for example 10 gives the JSON {"id":10}, and every other field keeps
        // its default.
        return JsonUtils.fromJson("{\"id\":" + id + "}", CampaignInfo.class);
    }

    private static UserInfo user(String uid, String token) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.token = token;
        return user;
    }

    /** Uploads the photo through ApiManagerV2 and gives the answer's code (its data, the pid, on 200). */
    private int upload(int acId, String uid, String token) throws InterruptedException {
        List<Object> calls = new ArrayList<>();
        ApiManagerV2.getInstance().uploadPhoto(acId, uid, token, photo, 0, 0, new Callback<ResponseTypes.TextResponse>() {
            @Override
            public void onResponse(Call<ResponseTypes.TextResponse> call, Response<ResponseTypes.TextResponse> response) {
                calls.add(response.body());
            }

            @Override
            public void onFailure(Call<ResponseTypes.TextResponse> call, Throwable t) {
                calls.add(t);
            }
        });
        // onFailure stores a Throwable, and the cast here expects a response body; on success the
        // data string is the new pid, otherwise the error code is returned.
        BaseResponse<String> answer = (BaseResponse<String>) next(calls);
        return answer.isSuccess() ? Integer.parseInt(answer.getData()) : answer.getCode();
    }

    private int count(int acId, String uid) throws InterruptedException {
        List<Object> calls = new ArrayList<>();
        RankListPresenter presenter = new RankListPresenter(new RankListView() {
            public void showCampaign(CampaignInfo campaign) {
            }

            public void showWorks(List<DetailWorkInfo> works) {
            }

            public void onSubmitCountLoaded(int count) {
                calls.add(count);
            }
        });
        // The token is null; the count is read from the onSubmitCountLoaded callback.
        presenter.checkSubmitLimit(campaign(acId), user(uid, null));
        return (Integer) next(calls);
    }

    @Test
    public void contestHomeSubmitsThePhotoAndOpensTheWorkAndItsAuthor() throws Exception {
        // Campaign 10 is opened and a user signed in before the activity starts, because the
        // activity submits the photo passed as its data Uri on launch.
        contest.openCampaign(10, "Home contest", "Smile");
        LoginManager.getInstance().signIn(app, user("home", "t"));
        RankListActivity activity = Robolectric.buildActivity(RankListActivity.class,
                new Intent(app, RankListActivity.class).setData(Uri.fromFile(new File(photo)))).setup().get();
        RecyclerView list = activity.findViewById(R.id.bct_list);
        // Waits for both the adapter count and a laid-out child, so the item's views can be
        // clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(app.getString(R.string.bct_submit_done), ShadowToast.getTextOfLatestToast());
        // The progress dialog shown during the submit must be dismissed once it finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Home contest", ((TextView) activity.findViewById(R.id.bct_title)).getText().toString());

        View item = list.getChildAt(0);
        // The only work ranks first, so its top-three badge is visible.
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_rank_topthree).getVisibility());
        item.findViewById(R.id.iv_content).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailWorkActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("home", ((DetailWorkInfo) page.getParcelableExtra(DetailWorkActivity.EXTRA_WORK)).getUid());
        item.findViewById(R.id.bottom_head_rl).performClick();
        Intent works = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalWorkActivity.class.getName(), works.getComponent().getClassName());
        assertEquals("home", works.getStringExtra(PersonalWorkActivity.EXTRA_UID));
    }

    /** Drags the front card by share of the list's width (right when positive), checks its marks, lets go. */
    private static void swipe(RecyclerView list, float share) {
        long t = SystemClock.uptimeMillis();
        // Starts at the list's centre; for example, with width 1000 and share 0.8, dx is 800 and
        // the four moves reach centre +200, +400, +600 and +800 at y 100.
        float x = list.getWidth() / 2f, dx = share * list.getWidth();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, 100, 0));
        }
        // The list is drawn once into a throwaway bitmap so that anything updated while drawing is
        // applied before the card's like and dislike marks are checked.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        View card = list.getChildAt(0);
        // Only one mark is visible: the like mark for a drag to the right, the dislike mark for a
        // drag to the left.
        assertEquals(share > 0, card.findViewById(R.id.iv_like).getVisibility() == View.VISIBLE);
        assertEquals(share < 0, card.findViewById(R.id.iv_dislike).getVisibility() == View.VISIBLE);
        // The release lands at the full drag distance.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 100, 0));
    }

    @Test
    public void voteSwipesTheFrontCardRightToLikeAndLeftToPass() throws Exception {
        contest.openCampaign(20, "Vote contest", "Pick one");
        // Two different uploaders give two cards in campaign 20.
        upload(20, "voter-a", "a");
        upload(20, "voter-b", "b");
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.bct_list);
        VoteListAdapter cards = (VoteListAdapter) list.getAdapter();
        waitFor(() -> cards.getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals("Vote contest", ((TextView) activity.findViewById(R.id.bct_title)).getText().toString());
        // The pid is read before swiping, because the swiped card leaves the adapter.
        int liked = cards.getFirstWork().getPid();
        swipe(list, 0.8f);
        waitFor(() -> cards.getItemCount() == 1 && list.getChildCount() > 0);
        int passed = cards.getFirstWork().getPid();
        swipe(list, -0.8f);
        // Waits for the server to record the pass, since the adapter can empty before the vote
        // request completes.
        waitFor(() -> cards.getItemCount() == 0 && contest.votes(passed, 20)[1] == 1);
        // Index 0 of votes counts likes and index 1 counts passes.
        assertArrayEquals(new int[]{1, 0}, contest.votes(liked, 20));
        assertArrayEquals(new int[]{0, 1}, contest.votes(passed, 20));
    }

    @Test
    public void workPageLikesAndDeletesOnesOwnWork() throws Exception {
        int pid = upload(30, "owner", "tok");
        LoginManager.getInstance().signIn(app, user("owner", "tok"));
        // The work carries the uploaded pid and the owner's uid, which matches the signed-in user.
        Intent intent = new Intent(app, DetailWorkActivity.class)
                .putExtra(DetailWorkActivity.EXTRA_WORK, new DetailWorkInfo(pid, 0, null, pid, "owner", null, 0, null))
                .putExtra(DetailWorkActivity.EXTRA_CAMPAIGN_ID, 30);
        DetailWorkActivity activity = Robolectric.buildActivity(DetailWorkActivity.class, intent).setup().get();
        TextView likes = activity.findViewById(R.id.bct_work_likes);
        activity.findViewById(R.id.bct_work_like).performClick();
        waitFor(() -> likes.getText().toString().equals(app.getString(R.string.bct_likes, "1")));

        View delete = activity.findViewById(R.id.bct_work_delete);
        // Delete is visible because the signed-in user owns the work.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> {
            try {
                // count runs its own waitFor inside this one; the BooleanSupplier cannot throw
                // InterruptedException, so it is wrapped.
                return count(30, "owner") == 0;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void personalWorksComePageByPage() throws Exception {
        for (int i = 0; i < 11; i++) {
            // i / 3 spreads the 11 uploads over campaigns 41, 41, 41, 42, 42, 42, 43, 43, 43, 44,
            // 44, so the author's works span campaigns.
            upload(41 + i / 3, "author", "mine");
        }
        LoginManager.getInstance().signIn(app, user("author", "mine"));
        PersonalWorkActivity activity = Robolectric.buildActivity(PersonalWorkActivity.class,
                new Intent(app, PersonalWorkActivity.class).putExtra(PersonalWorkActivity.EXTRA_UID, "author")).setup().get();
        RecyclerView list = activity.findViewById(R.id.bct_list);
        View more = activity.findViewById(R.id.bct_more);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The first page holds 10 works, while the title reports all 11.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("author: 11 works", ((TextView) activity.findViewById(R.id.bct_title)).getText().toString());
        list.scrollToPosition(9);
        waitFor(() -> layout.findFirstVisibleItemPosition() > 0);
        int shown = layout.findFirstVisibleItemPosition();
        more.performClick();
        // Waits for layout to settle as well, so the visible position is read after the appended
        // item is placed.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && !list.isLayoutRequested());
        // Appending the next page must not move the scroll position.
        assertEquals(shown, layout.findFirstVisibleItemPosition());
        // The more button hides once every work is loaded.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void uploadSendsWhereThePhotoWasTakenAndTellsTheLimitAnExpiredTokenAndFailures() throws Exception {
        // Fills campaign 50 up to the limit, so the next upload there is refused.
        for (int i = 0; i < BeautyContestManager.SUBMIT_LIMIT; i++) {
            upload(50, "rules", "a");
        }
        List<Object> calls = new ArrayList<>();
        UploadWorkPresenter presenter = new UploadWorkPresenter(new UploadWorkView() {
            public void onTokenInvalid() {
                calls.add("token");
            }

            public void onSubmitLimitAttached() {
                calls.add("limit");
            }

            public void onSubmitResultAttached(BaseResponse response) {
                calls.add(response == null ? "failed" : response);
            }
        });
        presenter.uploadWork(campaign(50), user("rules", "a"), photo, 0, 0);
        assertEquals("limit", next(calls));
        contest.revokeToken("rules", "b");
        // The token revoked for this user must report onTokenInvalid rather than a generic
        // failure.
        presenter.uploadWork(campaign(50), user("rules", "b"), photo, 0, 0);
        assertEquals("token", next(calls));
        // An empty uid is expected to reach onSubmitResultAttached with a null response.
        presenter.uploadWork(campaign(51), user("", "a"), photo, 0, 0);
        assertEquals("failed", next(calls));
        // uploadWork takes longitude, then latitude
        presenter.uploadWork(campaign(52), user("rules", "a"), photo, 12.5, 41.75);
        int pid = Integer.parseInt((String) ((BaseResponse) next(calls)).getData());
        // The server stores latitude first, so the pair comes back reversed from the order passed;
        // delta 0 demands exact values.
        assertArrayEquals(new double[]{41.75, 12.5}, contest.location(pid, 52), 0);
        // The next uploadPhoto request gets a 503, which must also show as a null response.
        contest.failNext("uploadPhoto", 503);
        presenter.uploadWork(campaign(52), user("rules", "a"), photo, 0, 0);
        assertEquals("failed", next(calls));
    }

    @Test
    public void deleteWithAnExpiredTokenAndAFailedLikeTellTheView() throws Exception {
        int first = upload(55, "stale", "a");
        int second = upload(55, "stale", "a");
        List<Object> calls = new ArrayList<>();
        DetailWorkPresenter presenter = new DetailWorkPresenter(new DetailWorkView() {
            public void onTokenInvalid() {
                calls.add("token");
            }

            public void onLikeResult(boolean success) {
                calls.add(success);
            }
        });
        presenter.deleteWork(55, first, "stale", "a");
        // A delete with a valid token is checked through the submit count, dropping from 2 to 1.
        waitFor(() -> {
            try {
                return count(55, "stale") == 1;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        contest.revokeToken("stale", "b");
        presenter.deleteWork(55, second, "stale", "b");
        assertEquals("token", next(calls));
        // The refused delete left the count at 1.
        assertEquals(1, count(55, "stale"));
        // The next clickLike request fails with 503, and the view must get onLikeResult(false).
        contest.failNext("clickLike", 503);
        presenter.likeWork(55, second, "stale");
        assertEquals(false, next(calls));
    }

    @Test
    public void submitCountIsPassedOnAndMinusOneWithoutAUser() throws Exception {
        upload(60, "counter", "c");
        upload(60, "counter", "c");
        assertEquals(2, count(60, "counter"));
        List<Object> calls = new ArrayList<>();
        new RankListPresenter(new RankListView() {
            public void showCampaign(CampaignInfo campaign) {
            }

            public void showWorks(List<DetailWorkInfo> works) {
            }

            public void onSubmitCountLoaded(int count) {
                calls.add(count);
            }
        }).checkSubmitLimit(campaign(60), null);
        // With no user, checkSubmitLimit is expected to report -1 instead of asking the server.
        assertEquals(-1, next(calls));
    }

    @Test
    public void noCampaignRequestsNoWorksAndAFailedPageShowsNothing() throws Exception {
        // Clears the server's current campaign, so the presenter gets no campaign back.
        contest.campaign = null;
        List<Object> calls = new ArrayList<>();
        new RankListPresenter(new RankListView() {
            public void showCampaign(CampaignInfo campaign) {
                calls.add(campaign == null ? "none" : campaign);
            }

            public void showWorks(List<DetailWorkInfo> works) {
                calls.add(works);
            }

            public void onSubmitCountLoaded(int count) {
            }
        }) {
            // loadWorks is overridden to record the call, so the test can see whether start
            // requests works.
            @Override
            public void loadWorks(int campaignId) {
                calls.add("works requested");
            }
        }.start();
        assertEquals("none", next(calls));
        // After showCampaign(null) nothing else arrived: neither loadWorks nor showWorks was
        // called.
        assertTrue(calls.isEmpty());

        new PersonalWorkPresenter(new PersonalWorkView() {
            public void onTokenInvalid() {
                calls.add("token");
            }

            public void showPersonalWork(PersonalWorkInfo work) {
                calls.add(work == null ? "nothing" : work);
            }
        }).loadPersonalWork(1, 0, "someone", null);
        // This page request with a null token ends with showPersonalWork(null) and not
        // onTokenInvalid.
        assertEquals("nothing", next(calls));
    }
}
