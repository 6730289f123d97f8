/*
 * Keeps the signed-in user's profile and an in-memory map of that user's matched users keyed by
 * uid, backed by a per-user table reached through MatchUserDao. Reads of the map fill it lazily
 * from the database on a worker thread, while a paged server sync buffers friends in friendList
 * and then replaces both map and table at once. init must run first, because loading, saving and
 * preference access all use the stored application context. The class also keeps daily and total
 * like, dislike and match counters in LoginPrefs, mirrors them to StatsReporter, and builds signed
 * API URLs that carry the user's token.
 */
package com.cydelor.challenge.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.challenge.ChallengeCleaner;
import com.cydelor.challenge.R;
import com.cydelor.challenge.database.DatabaseManager;
import com.cydelor.challenge.database.MatchUserDao;
import com.cydelor.challenge.push.im.ImManager;
import com.cydelor.challenge.server.ServerClient;
import com.cydelor.challenge.server.model.FriendListResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.base.ResponseCallback;
import com.cydelor.challenge.utils.EmojiUtils;
import com.cydelor.challenge.utils.StatsReporter;
import com.cydelor.common.network.UrlSigner;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.glide.ImageLoader;
import com.seltezo.account.LoginManager;
import com.cydelor.login.LoginPrefs;
import com.cydelor.login.UserInfo;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserManager {
    /**
     * Set by calling getInstance during class initialisation, when the field is still null, so the
     * instance is created there; volatile keeps the double-checked locking in getInstance correct.
     */
    private volatile static UserManager instance = getInstance();
    /**
     * May be null; setUserInfo checks it with CollectionUtils.isEmpty before notifying.
     */
    public List<UserInfoListener> userInfoListeners;
    /**
     * Hashtable locks each call on the map itself, and setMatchUsers also holds that lock while it
     * clears and refills, so other threads see either the old or the new contents.
     */
    private Map<String, MatchUser> usersByUid = new Hashtable<>();
    /**
     * Sync buffer: null or empty when idle, non-empty while pages of a friend-list sync are being
     * collected.
     */
    private List<MatchUser> friendList;
    private UserInfo currentUser;
    private Context context;
    /**
     * Starts true and falls back to true whenever the head image can't be measured.
     */
    private boolean hasLargeHeadImage = true;
    /**
     * Decides whether buildApiUrl prefixes paths with "/selfie" or "/social".
     */
    private boolean selfieMode;
    private boolean matchLikedFlag;//match是否查看过like列表
    /**
     * hasNewMessages reports news when this is above zero and matchLikedFlag is false.
     */
    private long matchLikedNum;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, not the caller's, so the singleton doesn't hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        DatabaseManager.init(this.context);
    }

    /**
     * Uses the caller's context, not the stored one, so it works before init; returns null when
     * the stored JSON is missing or empty.
     */
    public UserInfoFromThirdPart loadThirdPartUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        String userInfoJson = prefs.getString("sp_key_user_info_from_third", "");
        if (StringUtils.isEmpty(userInfoJson)) {
            Logger.debug("AcmeLogin", "user info in SharedPreferences is null");
            return null;
        } else {
            return JsonUtils.fromJson(userInfoJson, UserInfoFromThirdPart.class);
        }
    }

    public void setMessageRead(String uid, boolean read) {
        if (UserManager.getInstance().getMatchUser(uid) != null && UserManager.getInstance().getMatchUser(uid).recentMsg != null) {
            // Stores 0 when read is true and 1 otherwise; nothing changes when the uid isn't in
            // the map or has no recent message.
            UserManager.getInstance().getMatchUser(uid).recentMsg.isRead = read ? 0 : 1;
            // An isNew of 0 is replaced by the user's createTime.
            if (UserManager.getInstance().getMatchUser(uid).isNew == 0) {
                UserManager.getInstance().getMatchUser(uid).isNew = UserManager.getInstance().getMatchUser(uid).createTime;
            }
        }
    }

    public void setRecentMessage(String uid, MatchUser.LastMessage recentMsg) {
        if (UserManager.getInstance().getMatchUser(uid) != null) {
            UserManager.getInstance().getMatchUser(uid).recentMsg = recentMsg;
        }
    }


    public UserInfo getUser() {
        return currentUser;
    }

    public MatchUser getMatchUser(String uid) {
        // An empty map starts an asynchronous reload and returns null at once, even if the uid is
        // in the database, so callers must try again after loadMatchUsers or a later call.
        if (CollectionUtils.isMapEmpty(usersByUid)) {
            ScreenUtils.runOnWorkThread(this::loadUsers);
            return null;
        }
        return usersByUid.get(uid);
    }

    /**
     * Runs on a worker thread; needs init and a current user, else it returns without loading.
     */
    private void loadUsers() {
        if (this.context == null) {
            Logger.error("Acme", "please call UserManager.getInstance.init(appContext) first!!");
            return;
        }
        if (currentUser == null) {
            currentUser = getInstance().getUser();
        }
        if (currentUser == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_friends_info" + currentUser.uid, Context.MODE_PRIVATE);
        // Empties the "my_friends_info" preference file for this uid on every load.
        sharedPreferences.edit().clear().apply();

        // The database is read only while the map is still empty, so entries added by
        // setMatchUsers or updateUser meanwhile aren't overwritten.
        if (CollectionUtils.isMapEmpty(usersByUid)) {

            List<MatchUser> userList = MatchUserDao.getFriends(currentUser.uid);
            if (!CollectionUtils.isEmpty(userList)) {
                Logger.debug("UserManager", "==========load=========");
                Logger.debug("UserManager", "get user list size" + userList.size());
                for (MatchUser user : userList) {
                    usersByUid.put(user.uid, user);
                    Logger.debug("UserManager", user.logUser());
                }
            } else {
                Logger.debug("UserManager", "get user list size null");
            }
        }
    }

    /**
     * Needs a signed-in user, since the current uid is read directly. Status codes: friendState 1
     * gives 5 when isNew is 0 (with a new-friend notice) or 4 otherwise; fIsDelete 1 gives 1 with
     * a "not interested" message; otherwise status 2 gets a "time is up" message.
     */
    public static void updateUserStatus(final Context context, final MatchUser user) {
        user.headImg = user.getHeadImageUrl();
        if (user.friendState == 1) {
            if (user.isNew == 0) {
                user.status = 5;
                ImManager.notifyNewFriend(context, user, getInstance().currentUser.uid);
            } else {
                user.status = 4;
            }
        } else if (user.fIsDelete == 1) {
            user.status = 1;
            if (user.recentMsg == null) {
                user.recentMsg = new MatchUser.LastMessage();
            }
            // Dating the synthetic message one unit after createTime places it after the match
            // creation.
            user.recentMsg.createTime = user.createTime + 1;
            String he = EmojiUtils.getPronoun(AppSettings.getTargetGender(context));
            user.recentMsg.msg = String.format(context.getString(R.string.sc_text_wink_chat_he_not_interested_you), he, EmojiUtils.fromCodePoint(0x1F615));
        } else {
            if (user.recentMsg == null) {
                user.recentMsg = new MatchUser.LastMessage();

            }

            if (user.status == 2) {
                user.recentMsg.createTime = user.createTime + 1;
                user.recentMsg.msg = String.format(context.getString(R.string.sc_text_wink_chat_time_is_up), EmojiUtils.fromCodePoint(0x1F60A));
            }
        }


        // Integer division picks the 7xx family: 701 / 100 and 704 / 100 are both 7, while 699 /
        // 100 is 6. Needs a non-null tuid for these types.
        if (user.recentMsg != null && user.recentMsg.msgType / 100 == 7) {
            // Wording depends on whether the current user is the target: received 701 reads as
            // "likes you", sent 701 as "you like", 704 reads as a match either way.
            if (user.recentMsg.tuid.equals(getInstance().currentUser.uid)) {
                if (user.recentMsg.msgType == 701) {
                    user.recentMsg.msg = String.format(context.getString(R.string.sc_text_wink_chat_he_like_you), EmojiUtils.fromCodePoint(0x1F60D));
                } else if (user.recentMsg.msgType == 702) {
                    String he = EmojiUtils.getPronoun(AppSettings.getTargetGender(context));
                    user.recentMsg.msg = String.format(context.getString(R.string.sc_text_wink_chat_he_not_interested_you), he, EmojiUtils.fromCodePoint(0x1F615));
                } else if (user.recentMsg.msgType == 704) {
                    user.recentMsg.msg = String.format(context.getString(R.string.sc_text_wink_chat_match), EmojiUtils.fromCodePoint(0x1F495));
                }
            } else {
                if (user.recentMsg.msgType == 701) {
                    user.recentMsg.msg = String.format(context.getString(R.string.sc_text_wink_chat_you_like_him), EmojiUtils.fromCodePoint(0x1F60D));
                } else if (user.recentMsg.msgType == 704) {
                    user.recentMsg.msg = String.format(context.getString(R.string.sc_text_wink_chat_match), EmojiUtils.fromCodePoint(0x1F495));
                }
            }
        }

    }

    public static void syncFriendList(final Activity activity) {

        // A recorded time above zero means a full sync already finished; logout stores -1 so the
        // next login syncs again.
        long last = AppSettings.getFriendListSyncTime(activity);
        if (last > 0) {
            Logger.debug("network", "has sync on " + last);
            return;
        }

        // A non-empty buffer means pages are still arriving, so a second sync isn't started.
        if (!CollectionUtils.isEmpty(getInstance().friendList)) {
            Logger.debug("network", "in sync now ");
            return;
        }

        getInstance().friendList = new ArrayList<>();
        requestFriendList(activity, 0);


    }

    /**
     * lastTime is the paging cursor: 0 for the first page, then the timeStamp of the previous
     * response.
     */
    private static void requestFriendList(final Activity activity, final long lastTime) {
        // buildApiUrl returns null when there is no user or token, and getUser must be non-null
        // here for the uid.
        ServerClient.getInstance().getFriendList(0, getInstance().getUser().uid, lastTime, UserManager.buildApiUrl("/chatApi/friendListV2"))
                .enqueue(new ResponseCallback<BaseResponseModel<FriendListResult>>() {
            @Override
            protected void onSuccess(BaseResponseModel<FriendListResult> responseModel) {

                if (!CollectionUtils.isEmpty(responseModel.data.friendList)) {
                    for (MatchUser user : responseModel.data.friendList) {
                        // Each user is normalised before buffering, so setMatchUsers receives
                        // status and message text already set.
                        updateUserStatus(activity, user);
                    }

                    getInstance().friendList.addAll(responseModel.data.friendList);

                }
                // flag 1 means more pages: the returned timeStamp becomes the next cursor, e.g.
                // page one ends at time T and page two is requested with lastTime T.
                if (responseModel.data.flag == 1) {

                    requestFriendList(activity, responseModel.data.timeStamp);
                    //syc not finish
                } else {
                    //sync all friend list
                    getInstance().setMatchUsers(getInstance().friendList);

                    // The final page's timeStamp is stored, which makes later syncFriendList calls
                    // return early.
                    AppSettings.setFriendListSyncTime(activity, responseModel.data.timeStamp);
                    getInstance().friendList.clear();

                }
            }

            @Override
            protected void onFailure(final BaseResponseModel<FriendListResult> responseModel) {
                // A failed page ends this sync: the buffer is emptied so that the next sync starts.
                getInstance().friendList.clear();
                if (activity.isFinishing()) {
                    return;
                }
                if (responseModel.code == 301) {
                    return;
                }
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                // Clearing on error lets the next syncFriendList call start over from the first
                // page.
                getInstance().friendList.clear();
            }
        });
    }

    /**
     * Listeners hear about every change first, including the raw object and a null sign-out,
     * before state is updated.
     */
    public void setUserInfo(UserInfo thisUser) {
        if (!CollectionUtils.isEmpty(userInfoListeners)) {
            for (UserInfoListener listener : userInfoListeners) {
                listener.onUserInfoChanged(thisUser);
            }
        }

        // A null user clears the current user and the match map, leaving the database untouched.
        if (thisUser == null) {
            this.currentUser = null;
            this.usersByUid.clear();
            return;
        }

        // fromType -1 means unknown, so the previous user's value is kept.
        if (thisUser.fromType == -1 && this.currentUser != null) {
            thisUser.fromType = this.currentUser.fromType;
        }
        // A clone is stored, so later changes to the caller's object don't reach the singleton.
        this.currentUser = thisUser.clone();
        // Re-checks the head image size for the new user on a delay.
        instance.loadHeadImageFlag();
        if (this.context == null) {
            Logger.error("Acme", "please call UserManager.getInstance.init(appContext) first!!");
            return;
        }
        saveUserInfo();
    }

    private void saveUserInfo() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE).edit();
        if (this.currentUser == null) {
            editor.remove("sp_key_user_info");
        } else {
            // The whole user is stored as JSON under one key in "sp_name_user".
            editor.putString("sp_key_user_info", JsonUtils.toJson(this.currentUser));
            editor.apply();
        }
    }

    /**
     * Does nothing without a current user. Replaces the map with a copy of the given list, then
     * writes the same copy to the database on a worker thread.
     */
    public void setMatchUsers(List<MatchUser> usersFromServer) {
        if (currentUser == null) {
            return;
        }
        final List<MatchUser> users = new ArrayList<>();
        users.addAll(usersFromServer);
        synchronized (usersByUid) {
            usersByUid.clear();

            if (!CollectionUtils.isEmpty(users)) {
                for (MatchUser user : users) {
                    //保证recentMsg不为空
                    if (user.recentMsg == null) {
                        user.recentMsg = new MatchUser.LastMessage();
                    }
                    usersByUid.put(user.uid, user);
                }
            }
        }
        saveUsersToDb(users);

    }

    /**
     * On a worker thread, all rows are cleared and then the list is written for the current uid;
     * skipped if the user signed out before the task ran.
     */
    public void saveUsersToDb(final List<MatchUser> users) {
        ScreenUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (UserManager.this.currentUser == null) return;
                MatchUserDao.clearAll();
                MatchUserDao.replaceFriends(UserManager.this.currentUser.uid, users);
            }
        });


    }

    /**
     * The map changes at once on the calling thread, while the database write follows on a worker
     * thread.
     */
    public void updateUser(final MatchUser user) {
        if (user == null) return;
        //保证recentMsg不为空
        if (user.recentMsg == null) {
            user.recentMsg = new MatchUser.LastMessage();
        }

        Logger.debug("UserManager", "==========update=========");
        Logger.debug("UserManager", user.logUser());
        usersByUid.put(user.uid, user);



        ScreenUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Uses the current user at run time; re-checked because logout may clear the user
                // before this runs.
                UserInfo owner = UserManager.this.currentUser;
                if (owner == null) return;
                MatchUserDao.saveOrUpdateFriend(owner.uid, user);
            }
        });

    }

    /**
     * Removes the uid from the map, deletes its IM conversation and its database row; the last two
     * run on the calling thread. Needs a current user and a non-empty uid.
     */
    public void removeUser(String uid) {
        if (currentUser == null) {
            return;
        }
        if(StringUtils.isEmpty(uid)){
            return;
        }

        // A ConcurrentModificationException from another thread is printed and ends the map scan,
        // but the conversation and row are still deleted.
        try {
            Iterator<Map.Entry<String, MatchUser>> it = usersByUid.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, MatchUser> item = it.next();
                if (item.getKey().equals(uid)) {
                    it.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();

        }

        ImManager.deleteConversation(currentUser.uid, uid);
        MatchUserDao.deleteFriend(currentUser.uid, uid);

    }



    /**
     * Adds the given counts to the stored per-day values and adds likes and dislikes to their
     * running totals, e.g. a stored "5" plus 3 today becomes "8". If a stored value isn't a
     * number, that number and any not yet parsed stay 0.
     */
    public void saveDailyCounts(int likeNumDaily, int dislikeNumDaily, int matchedNumDaily) {
        String last = LoginPrefs.getString(context, "like_num_last_date", "0");
        String lastTotal = LoginPrefs.getString(context, "total_send_like_num", "0");
        int nLast = 0;
        int nTotal = 0;
        try {
            nLast = Integer.parseInt(last);
            nTotal = Integer.parseInt(lastTotal);
        } catch (NumberFormatException ignored) {
        }
        LoginPrefs.putString(context, "like_num_last_date", String.valueOf(likeNumDaily + nLast));
        LoginPrefs.putString(context, "total_send_like_num", String.valueOf(nTotal + likeNumDaily));
        // Only the per-day values are sent to StatsReporter; totals stay local.
        StatsReporter.setUserProperty("like_num_last_date", String.valueOf(likeNumDaily + nLast));

        last = LoginPrefs.getString(context, "dislike_num_last_date", "0");
        lastTotal = LoginPrefs.getString(context, "total_dislike_num", "0");
        nLast = 0;
        nTotal = 0;
        try {
            nLast = Integer.parseInt(last);
            nTotal = Integer.parseInt(lastTotal);
        } catch (NumberFormatException ignored) {
        }
        LoginPrefs.putString(context, "dislike_num_last_date", String.valueOf(dislikeNumDaily + nLast));
        LoginPrefs.putString(context, "total_dislike_num", String.valueOf(nTotal + dislikeNumDaily));
        StatsReporter.setUserProperty("dislike_num_last_date", String.valueOf(dislikeNumDaily + nLast));

        last = LoginPrefs.getString(context, "matched_num_last_date", "0");
        nLast = 0;
        try {
            nLast = Integer.parseInt(last);
        } catch (NumberFormatException ignored) {
        }
        LoginPrefs.putString(context, "matched_num_last_date", String.valueOf(matchedNumDaily + nLast));
        StatsReporter.setUserProperty("matched_num_last_date", String.valueOf(matchedNumDaily + nLast));

    }

    /**
     * timestamp is in seconds, since it is multiplied by 1000 for Date, and is formatted as
     * yyyyMMdd in the default time zone.
     */
    public void recordOpenDate(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        final String today = format.format(date);
        String firstDate = LoginPrefs.getString(context, "first_open_date", "");
        // The first open date is written once and never changed.
        if (StringUtils.isEmpty(firstDate)) {
            LoginPrefs.putString(context, "first_open_date", today);
            StatsReporter.setUserProperty("first_open_date", today);
        }

        String last = LoginPrefs.getString(context, "last_open_date", "");
        // On a new day the three per-day counters reset to "0", so saveDailyCounts starts adding
        // from zero; totals are kept.
        if (!last.equals(today)) {
            LoginPrefs.putString(context, "last_open_date", today);
            LoginPrefs.putString(context, "like_num_last_date", "0");
            LoginPrefs.putString(context, "dislike_num_last_date", "0");
            LoginPrefs.putString(context, "matched_num_last_date", "0");
            StatsReporter.setUserProperty("last_open_date", today);

        }
    }

    /**
     * Throws NumberFormatException when the stored value or defValue isn't an integer.
     */
    public int getIntPref(String key, String defValue) {
        return Integer.parseInt(LoginPrefs.getString(context, key, defValue));
    }

    /**
     * Unlike saveDailyCounts, these values overwrite the stored totals instead of being added.
     */
    public void saveTotalCounts(int likedNumSave, int matchedNumSave, int superLikedNumSave, int rewindedNumSave) {
        LoginPrefs.putString(context, "total_liked_num", String.valueOf(likedNumSave));
        StatsReporter.setUserProperty("total_liked_num", String.valueOf(likedNumSave));

        LoginPrefs.putString(context, "total_matched_num", String.valueOf(matchedNumSave));
        StatsReporter.setUserProperty("total_matched_num", String.valueOf(matchedNumSave));

        LoginPrefs.putString(context, "total_super_like_num", String.valueOf(superLikedNumSave));
        StatsReporter.setUserProperty("total_super_like_num", String.valueOf(superLikedNumSave));

        LoginPrefs.putString(context, "total_rewind_num", String.valueOf(rewindedNumSave));
        StatsReporter.setUserProperty("total_rewind_num", String.valueOf(rewindedNumSave));
    }

    /**
     * With a filled map the listener runs at once on the calling thread; otherwise the database
     * load runs on a worker and the listener runs on the UI thread, with an empty list if nothing
     * could be loaded.
     */
    public void loadMatchUsers(final MatchUsersListener listener) {
        if (!CollectionUtils.isMapEmpty(usersByUid)) {
            listener.onMatchUsersChanged(getUserList());
            return;
        }
        ScreenUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                loadUsers();
                if (listener != null) {
                    ScreenUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMatchUsersChanged(getUserList());
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns a new list of the current values; a concurrent change during the scan keeps the
     * users gathered up to that point.
     */
    private List<MatchUser> getUserList() {
        if (usersByUid == null) return new ArrayList<>();
        List<MatchUser> users = new ArrayList<>();
        try {
            for (Map.Entry<String, MatchUser> entry : usersByUid.entrySet()) {
                users.add(entry.getValue());
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Returns null without a user or token. Otherwise "/chatApi/friendListV2" becomes
     * "/social/chatApi/friendListV2?token=" plus the token, or "/selfie" in selfie mode, before
     * UrlSigner signs it.
     */
    public static String buildApiUrl(String url) {
        if (getInstance().getUser() == null || StringUtils.isEmpty(getInstance().getUser().token)) {
            return null;
        }

        if (getInstance().selfieMode) {
            url = "/selfie" + url;
        } else {
            url = "/social" + url;
        }
        url += ("?token=" + getInstance().getUser().token);
        return UrlSigner.sign(url);
    }

    /**
     * Receives a fresh list each call, so the receiver may keep or change it without touching the
     * map.
     */
    public interface MatchUsersListener {
        void onMatchUsersChanged(List<MatchUser> users);
    }

    public boolean isMatchLikedFlag() {
        return matchLikedFlag;
    }

    public long getMatchLikedNum() {
        return matchLikedNum;
    }

    public void setMatchLikedFlag(boolean matchLikedFlag) {
        this.matchLikedFlag = matchLikedFlag;
    }

    public void setMatchLikedNum(long matchLikedNum) {
        this.matchLikedNum = matchLikedNum;
    }

    /**
     * Changes the shared MatchUser object in place; an empty uid or unknown user does nothing.
     */
    public void clearJustAdded(String uid) {
        if (TextUtils.isEmpty(uid)) {

            return;
        }
        MatchUser user = usersByUid.get(uid);

        if (user != null) {
            user.hasJustBeenAdd = false;
        }

    }

    public void clearAllJustAdded() {
        // Scans a copy of the map, but the flag is cleared on the same user objects the map holds.
        Map<String, MatchUser> usersByUidTemp = new HashMap<>();
        usersByUidTemp.putAll(usersByUid);
        for (String key : usersByUidTemp.keySet()) {
            MatchUser user = usersByUidTemp.get(key);
            user.hasJustBeenAdd = false;

        }
    }

    public int countUnreadMessages() {
        int count = 0;
        if (usersByUid != null) {
            // Iterates a copy (taken under the map's lock), as a worker may reload or clear the map.
            for (MatchUser user : new ArrayList<>(usersByUid.values())) {

                // A user counts when its recent message is new and the user is either not a dating
                // user or a live dating user.
                if (user.recentMsg != null && user.recentMsg.isNewMessage() && (!user.isDatingUser() || user.isDatingLiveUser())) {
                    count++;
                }
            }

        }
        return count;
    }

    /**
     * Stops at the first user with news: a just-added user whose isNew is 0, a new message under
     * the same rule as countUnreadMessages, or unseen match likes.
     */
    public boolean hasNewMessages() {
        Map<String, MatchUser> usersByUidTemp = new HashMap<>();
        try {
            for (Map.Entry<String, MatchUser> entry : usersByUid.entrySet()) {
                usersByUidTemp.put(entry.getKey(), entry.getValue());

            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        for (String key : usersByUidTemp.keySet()) {
            MatchUser user = usersByUidTemp.get(key);
            if (user.isNew == 0 && user.hasJustBeenAdd) {
                Logger.debug("UserManager", user.uid + " hasNew hasJustBeenAdd");

                return true;
            }
            if (user.recentMsg != null && user.recentMsg.isNewMessage() && (!user.isDatingUser() || user.isDatingLiveUser())) {
                Logger.debug("UserManager", user.uid + " hasNew isNewMessage , s = " + (!user.isDatingUser() || user.isDatingLiveUser()));

                return true;
            }

            // This check is inside the loop, so it is reached only when the map holds at least one
            // user.
            if (!isMatchLikedFlag() && getMatchLikedNum() > 0) {
                Logger.debug("UserManager", user.uid + " hasNew getMatchListLikedNum");

                return true;
            }
        }
        Logger.debug("UserManager", "hasNew false");
        return false;
    }

    /**
     * With no head image URL the flag is set to true at once; otherwise, after 3000 ms, the first
     * image is loaded and judged large when its area passes 200 × 200 pixels.
     */
    public void loadHeadImageFlag() {
        if (currentUser == null || StringUtils.isEmpty(currentUser.getHeadImageUrl(0))) {
            instance.hasLargeHeadImage = true;
        } else {

            ScreenUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentUser == null || StringUtils.isEmpty(currentUser.getHeadImageUrl(0))) {
                        return;
                    }
                    ImageLoader.with(context).load(currentUser.getHeadImageUrl(0)).listener(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap, String imagePath) {
                            if (bitmap == null) {
                                instance.hasLargeHeadImage = true;
                            } else {
                                // The comparison is strict: 200 × 200 = 40000 isn't large, 201 ×
                                // 200 = 40200 is.
                                instance.hasLargeHeadImage = bitmap.getHeight() * bitmap.getWidth() > 200 * 200;
                            }
                        }

                        @Override
                        public void onFailed() {
                            instance.hasLargeHeadImage = true;
                        }
                    }).submit();
                }
            }, 3000);
        }
    }

    public boolean getHasLargeHeadImage() {
        return instance.hasLargeHeadImage;
    }

    /**
     * Storing -1 as the sync time lets syncFriendList run again after the next login.
     */
    public void logout(Activity activity) {
        ChallengeCleaner.clear(activity);

        AppSettings.setFriendListSyncTime(activity, -1L);
        LoginManager.logout(activity);
        usersByUid.clear();
        currentUser = null;
    }

    /**
     * 检查个人信息是否完整
     */
    public boolean isProfileIncomplete() {
        // Needs a current user. Long.MIN_VALUE marks a birth time that was never set.
        boolean incomplete = false;
        if (this.currentUser.birthTime == Long.MIN_VALUE
            || StringUtils.isEmpty(this.currentUser.description)
            || CollectionUtils.isEmpty(this.currentUser.works)
            || CollectionUtils.isEmpty(this.currentUser.educations)
            || CollectionUtils.isEmpty(this.currentUser.likes)) {
            incomplete = true;

        }
        return incomplete;

    }

    /**
     * 是否需要编辑个人信息
     */
    public boolean needsProfileCompletion(Context context) {
        // 13年前
        long time = System.currentTimeMillis() - (365 * 13 + 3) * 24 * 3600 * 1000L;
        // Needs a current user. && binds tighter than ||, so the age setting gates only the
        // birth-time check. The cutoff is (365 × 13 + 3) days = 4748 days = 410,227,200,000 ms
        // before now; the L on 1000 keeps the product in long, and a later birth time means under
        // that age.
        return StringUtils.isEmpty(this.currentUser.getHeadImageUrl(0))
            || ((this.currentUser.gender != 1) && (this.currentUser.gender != 2))
            || StringUtils.isEmpty(this.currentUser.userName)
            || AppSettings.isAgeCheckEnabled(context) && (this.currentUser.birthTime == Long.MIN_VALUE || this.currentUser.birthTime > time);
    }

    /**
     * Called from setUserInfo on the caller's thread before the stored user changes, with null on
     * sign-out.
     */
    public interface UserInfoListener {
        void onUserInfoChanged(UserInfo userInfo);
    }


}
