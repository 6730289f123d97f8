/*
 * Tests the shared UserManager against the replacement server, the worker behind
 * ScreenUtils.runOnWorkThread, the main looper, shared preferences and MatchUserDao. The manager
 * is one instance for all tests, so signIn resets its listeners, like flag, liked count and user
 * before a fresh me starts a session. stop drains the worker before the server goes down. Tests
 * wait in two ways: drainWorker waits for a marker task on the worker, and waitFor polls a
 * condition for up to 10 seconds while idling the main looper.
 */
package com.cydelor.challenge.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.cydelor.challenge.database.MatchUserDao;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.ChatEndpoints;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    private ReplacementServer server;
    private Application app;
    private Activity activity;
    private final UserManager manager = UserManager.getInstance();

    @Before
    public void signIn() throws Exception {
        server = ReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.init(app);
        manager.userInfoListeners = null;
        manager.setMatchLikedFlag(false);
        manager.setMatchLikedNum(0);
        // Clearing the user first makes the next setUserInfo start a new session, which empties
        // the in-memory users, as the store test below relies on.
        manager.setUserInfo(null);
        manager.setUserInfo(user("me", 0));
    }

    @After
    public void stop() throws Exception {
        drainWorker();
        server.stop();
    }

    private static UserInfo user(String uid, int fromType) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.token = "token-" + uid;
        user.fromType = fromType;
        return user;
    }

    private static MatchUser friend(String uid, int createTime) {
        MatchUser friend = new MatchUser();
        friend.uid = uid;
        friend.createTime = createTime;
        return friend;
    }

    private static MatchUser.LastMessage message(int msgType, String tuid) {
        MatchUser.LastMessage msg = new MatchUser.LastMessage();
        msg.msgType = msgType;
        msg.tuid = tuid;
        msg.isRead = 1;
        return msg;
    }

    private static void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A marker task is queued on the worker, and the latch opens when the worker runs it. The
        // test fails if that takes more than 10 seconds.
        ScreenUtils.runOnWorkThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // If the condition is still false after 10 seconds, the test fails here instead of
            // hanging.
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private List<MatchUser> users() {
        List<MatchUser> result = new ArrayList<>();
        // The callback may run later than this call returns. Right after a new session, the list
        // fills only once the worker and the main looper have run.
        manager.loadMatchUsers(result::addAll);
        return result;
    }

    @Test
    public void syncFriendListPagesUntilFlagIsNotOneThenStoresFriends() throws Exception {
        // 2 × PAGE_SIZE + 3 friends force three pages, the last holding only three friends.
        for (int i = 1; i <= 2 * ChatEndpoints.PAGE_SIZE + 3; i++) {
            MatchUser friend = friend("f" + i, i);
            friend.friendState = 1;
            ChatEndpoints.addFriend("me", friend);
        }
        // A friend of a different owner must not appear among me's users.
        ChatEndpoints.addFriend("someone-else", friend("x", 1));

        UserManager.syncFriendList(activity);
        waitFor(() -> AppSettings.getFriendListSyncTime(app) > 0);

        assertEquals(2 * ChatEndpoints.PAGE_SIZE + 3, users().size());
        // friendState 1 with isNew left at 0 gives status 5, the same rule that updateUserStatus
        // is tested for below.
        assertEquals(5, manager.getMatchUser("f7").status);
        drainWorker();
        // The friends are written to the store on the worker, so the worker is drained before the
        // store is read.
        assertEquals(2 * ChatEndpoints.PAGE_SIZE + 3, MatchUserDao.getFriends("me").size());

        // a finished sync is not repeated until the sync time is reset
        ChatEndpoints.addFriend("me", friend("late", 100));
        // A second call is made after a finished sync. The 200 ms sleep and the idle give it time
        // to run, and late stays unknown.
        UserManager.syncFriendList(activity);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getMatchUser("late"));
    }

    @Test
    public void aFailedPageEndsTheSyncSoTheNextSyncRuns() throws Exception {
        // PAGE_SIZE + 1 friends need a second page.
        for (int i = 1; i <= ChatEndpoints.PAGE_SIZE + 1; i++) ChatEndpoints.addFriend("me", friend("f" + i, i));
        UserManager.syncFriendList(activity);
        // the token expires once the first page is answered, so the second page fails
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // The first loop waits until the first page's reply has been posted to the main looper.
        // The token is revoked before that reply runs, so the second page is requested with a dead
        // token.
        ChatEndpoints.revokeToken("token-me");
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed page leaves the sync time at or below zero, so the finished-sync guard does not
        // block the next sync.
        assertTrue(AppSettings.getFriendListSyncTime(app) <= 0);

        // signed in again, the next sync runs
        UserInfo again = user("me", 0);
        // The new session uses a fresh token that the server has not revoked, so both pages load
        // this time.
        again.token = "token-2";
        manager.setUserInfo(again);
        UserManager.syncFriendList(activity);
        waitFor(() -> AppSettings.getFriendListSyncTime(app) > 0);
        assertEquals(ChatEndpoints.PAGE_SIZE + 1, users().size());
    }

    @Test
    public void updateUserStatusSetsStatusAndTextPerFriendState() {
        MatchUser accepted = friend("a", 10);
        accepted.friendState = 1;
        UserManager.updateUserStatus(app, accepted);
        assertEquals(5, accepted.status);
        accepted.isNew = 10;
        UserManager.updateUserStatus(app, accepted);
        // friendState 1 gives status 5, and a nonzero isNew of 10 turns it into 4.
        assertEquals(4, accepted.status);

        MatchUser deleted = friend("d", 10);
        deleted.fIsDelete = 1;
        UserManager.updateUserStatus(app, deleted);
        assertEquals(1, deleted.status);
        assertEquals(11, deleted.recentMsg.createTime);
        // fIsDelete 1 gives status 1 and a recent message dated createTime + 1, so 10 becomes 11.
        assertTrue(deleted.recentMsg.msg.startsWith("They passed on you "));

        MatchUser timeUp = friend("t", 10);
        timeUp.status = 2;
        UserManager.updateUserStatus(app, timeUp);
        // Status 2 is kept, and its text starts with Time is up.
        assertTrue(timeUp.recentMsg.msg.startsWith("Time is up "));

        // Each case gives msgType, the tuid of the message and the prefix the text must start
        // with. The same type reads differently depending on whether it was sent to me. The text
        // plain set below is always replaced.
        String[][] cases = {{"701", "me", "Likes you "}, {"701", "other", "You like this person "},
                {"704", "other", "It's a match "}, {"702", "me", "They passed on you "}};
        for (String[] c : cases) {
            MatchUser user = friend("m", 10);
            user.recentMsg = message(Integer.parseInt(c[0]), c[1]);
            user.recentMsg.msg = "plain";
            UserManager.updateUserStatus(app, user);
            assertTrue(c[0] + " to " + c[1], user.recentMsg.msg.startsWith(c[2]));
        }
    }

    @Test
    public void setUserInfoTellsListenersKeepsFromTypeAndSaves() {
        manager.setUserInfo(user("me", 3));
        List<UserInfo> told = new ArrayList<>();
        manager.userInfoListeners = new ArrayList<>(Arrays.asList(told::add));
        UserInfo next = user("me2", -1);

        manager.setUserInfo(next);

        // Listeners receive the very UserInfo object that was passed in.
        assertSame(next, told.get(0));
        // A fromType of -1 on the incoming user keeps the earlier value 3.
        assertEquals(3, manager.getUser().fromType);
        // The saved JSON or text under sp_key_user_info holds the new uid.
        assertTrue(app.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE).getString("sp_key_user_info", "").contains("me2"));
    }

    @Test
    public void usersAreKeptInMemoryAndInTheStore() throws Exception {
        manager.setMatchUsers(Arrays.asList(friend("a", 1), friend("ba", 2)));
        manager.updateUser(friend("c", 3));
        drainWorker();
        manager.removeUser("a");
        assertNull(manager.getMatchUser("a"));
        assertEquals(2, manager.getMatchUser("ba").createTime);
        // updateUser, setMatchUsers and removeUser change memory at once and write the store on
        // the worker, so draining lets the writes finish before the session is replaced.
        drainWorker();

        // a new session starts empty and loads the store on first use
        manager.setUserInfo(null);
        manager.setUserInfo(user("me", 0));
        // In a new session nothing is in memory yet, and the store is loaded on the worker. After
        // the drain, ba and c are back and a stays removed.
        assertNull(manager.getMatchUser("ba"));
        drainWorker();
        assertEquals(2, manager.getMatchUser("ba").createTime);
        assertEquals(3, manager.getMatchUser("c").createTime);
        assertEquals(2, users().size());
        // so does the match list
        manager.setUserInfo(null);
        manager.setUserInfo(user("me", 0));
        List<MatchUser> loaded = users();
        drainWorker();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh session's loadMatchUsers also fills its list only after the worker has run and
        // the main looper has idled.
        assertEquals(2, loaded.size());
    }

    @Test
    public void unreadCountsNewMessagesOfFriendsAndLiveDatings() {
        MatchUser friendUnread = friend("f", 1);
        friendUnread.friendState = 1;
        friendUnread.recentMsg = message(1, "me");
        MatchUser liveDating = friend("l", 1);
        liveDating.recentMsg = message(1, "me");
        MatchUser timeUp = friend("t", 1);
        timeUp.status = 2;
        timeUp.recentMsg = message(1, "me");
        manager.setMatchUsers(Arrays.asList(friendUnread, liveDating, timeUp, friend("quiet", 1)));

        // Only f, a friend, and l, a live dating, count as unread. t with status 2 and quiet,
        // which has no message, are left out.
        assertEquals(2, manager.countUnreadMessages());
        assertTrue(manager.hasNewMessages());

        manager.setMessageRead("f", true);
        manager.setMessageRead("l", true);
        assertEquals(0, manager.countUnreadMessages());
        // Marking f as read sets its isNew to 1.
        assertEquals(1, manager.getMatchUser("f").isNew);
        assertFalse(manager.hasNewMessages());

        manager.setMatchLikedNum(2);
        // A liked count above zero makes hasNewMessages true even when no message is unread.
        assertTrue(manager.hasNewMessages());
        manager.setMatchLikedFlag(true);
        manager.setRecentMessage("l", message(1, "me"));
        // After setMatchLikedFlag, a new recent message for l counts as unread again.
        assertEquals(1, manager.countUnreadMessages());
    }

    @Test
    public void dailyCountersStartAgainOnANewDayAndTotalsKeepCounting() {
        long day = 1700000000L;
        manager.recordOpenDate(day);
        manager.saveDailyCounts(2, 1, 1);
        manager.saveDailyCounts(3, 0, 1);
        manager.recordOpenDate(day + 60);
        // Times are in seconds, so day + 60 is the same day and the counts add up: 2 + 3 = 5 likes
        // and 1 + 1 = 2 matches. The arguments are likes, dislikes and matches.
        assertEquals(5, manager.getIntPref("like_num_last_date", "0"));
        assertEquals(2, manager.getIntPref("matched_num_last_date", "0"));

        manager.recordOpenDate(day + 2 * 86400);
        // Two days later, 2 × 86400 seconds on, the daily counters restart at 0.
        assertEquals(0, manager.getIntPref("like_num_last_date", "0"));
        assertEquals(0, manager.getIntPref("dislike_num_last_date", "0"));
        // The totals are never reset: 5 likes and 1 dislike remain.
        assertEquals(5, manager.getIntPref("total_send_like_num", "0"));
        assertEquals(1, manager.getIntPref("total_dislike_num", "0"));
    }

    @Test
    public void profileChecksNeedNameGenderHeadImageAndAge() {
        UserInfo user = user("me", 0);
        user.userName = "Me";
        user.gender = 2;
        user.addHeadImage("/head.png");
        // A birth time 20 years back passes the age check.
        user.birthTime = System.currentTimeMillis() - 20L * 365 * 24 * 3600 * 1000;
        manager.setUserInfo(user);
        assertFalse(manager.needsProfileCompletion(app));
        // The two checks differ: this profile satisfies needsProfileCompletion but still counts as
        // incomplete here.
        assertTrue(manager.isProfileIncomplete());
        user.birthTime += 10L * 365 * 24 * 3600 * 1000;
        manager.setUserInfo(user);
        // Moving the birth time 10 years later, to about age 10, fails the age check.
        assertTrue(manager.needsProfileCompletion(app));
    }

    @Test
    public void smallHeadImageIsFoundAfterTheDelay() throws Exception {
        File image = new File(app.getCacheDir(), "head.png");
        // The 100 by 150 image should end up counted as a small head image, as the wait below
        // shows.
        ImageIO.write(new BufferedImage(100, 150, BufferedImage.TYPE_INT_RGB), "png", image);
        UserInfo user = user("me", 0);
        user.addHeadImage(image.getAbsolutePath());
        manager.setUserInfo(user);
        // Right after setUserInfo the flag still reads true.
        assertTrue(manager.getHasLargeHeadImage());

        // Advancing the main looper by 3 seconds starts the delayed check, and waitFor then waits
        // for its result to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        waitFor(() -> !manager.getHasLargeHeadImage());
    }

    @Test
    public void logoutClearsTheStoreResetsSyncTimeAndSignsOut() throws Exception {
        LoginManager.getInstance().signIn(app, user("me", 0));
        AppSettings.setFriendListSyncTime(app, 123L);
        manager.setMatchUsers(Arrays.asList(friend("a", 1)));
        drainWorker();
        // a friend's update is still queued on the worker when the user logs out
        CountDownLatch hold = new CountDownLatch(1);
        // The worker is blocked on the latch, so updateUser's task is still queued when logout
        // runs.
        ScreenUtils.runOnWorkThread(() -> { try { hold.await(); } catch (InterruptedException ignored) { } });
        manager.updateUser(friend("b", 2));

        manager.logout(activity);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions are collected instead of killing the run, so the test can assert
        // that the queued update ran after logout without throwing.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        hold.countDown();
        drainWorker();
        Thread.sleep(100);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertTrue(crashes.isEmpty());

        // Logout sets the sync time to -1, so the next sign-in syncs again.
        assertEquals(-1L, AppSettings.getFriendListSyncTime(app));
        assertNull(LoginManager.getInstance().getUserInfo(activity));
        assertNull(manager.getUser());
        assertTrue(MatchUserDao.getFriends("me").isEmpty());
    }
}
