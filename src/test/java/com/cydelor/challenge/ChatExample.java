/*
 * Loads the replacement chat server with four matches for alice, signs her in, and runs the
 * friend-list sync until it records a sync time. It then renders MatchListAdapter in a
 * RecyclerView and prints one line per row. The sync has to finish before loadMatchUsers runs, so
 * that the list is read from the synced friends. Only bob gets a head image; the others keep a
 * null headImg.
 */
package com.cydelor.challenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.chat.MatchListAdapter;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.user.AppSettings;
import com.cydelor.challenge.user.UserManager;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.ChatEndpoints;
import server.ReplacementServer;

/**
 * The chat library's example: mvn -B test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void showMatchList() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File head = new File(activity.getCacheDir(), "bob.png");
        // bob's head image is a blank 240 by 240 PNG in the activity's cache. It only has to be
        // decodable, so the row can show a real photo instead of the placeholder.
        ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "png", head);
        // alice's matches on the chat server: uid, friendState, status, fIsDelete, likeState, last msgType
        Object[][] matches = {{"bob", 1, 0, 0, 1, 704}, {"carol", 0, 0, 0, 2, 701}, {"dave", 0, 2, 0, 1, 0}, {"erin", 0, 0, 1, 1, 0}};
        // Each row of matches becomes one MatchUser, with a createTime of 1000 plus its index so
        // that the times differ. All four are added as friends of alice on the server.
        for (int i = 0; i < matches.length; i++) {
            MatchUser friend = new MatchUser();
            friend.uid = (String) matches[i][0];
            friend.createTime = 1000 + i;
            friend.friendState = (int) matches[i][1];
            friend.status = (int) matches[i][2];
            friend.fIsDelete = (int) matches[i][3];
            friend.likeState = (int) matches[i][4];
            // Only index 0, bob, gets a file path for headImg; the others have null.
            friend.headImg = i == 0 ? head.getPath() : null;
            friend.recentMsg = new MatchUser.LastMessage();
            friend.recentMsg.msgType = (int) matches[i][5];
            friend.recentMsg.tuid = "alice";
            friend.recentMsg.isRead = 1;
            ChatEndpoints.addFriend("alice", friend);
        }

        UserInfo alice = new UserInfo();
        alice.uid = "alice";
        alice.token = "local-token";
        // alice is signed in through LoginManager first, so that UserManager picks up the same
        // UserInfo, with her uid and token, for its server calls.
        LoginManager.getInstance().signIn(activity, alice);
        UserManager.getInstance().init(activity);
        UserManager.getInstance().setUserInfo(LoginManager.getInstance().getUserInfo(activity));
        UserManager.syncFriendList(activity);
        // The sync finishes asynchronously. This loop has no timeout: it keeps idling the main
        // looper until a positive sync time has been stored.
        while (AppSettings.getFriendListSyncTime(activity) <= 0) {
            idle();
        }

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        MatchListAdapter adapter = new MatchListAdapter(activity, new ArrayList<>());
        list.setAdapter(adapter);
        // A like count above zero puts a like header in front of the users at adapter position 0.
        adapter.setLikeCount(3);
        List<MatchUser> users = new ArrayList<>();
        // The loaded users are added to this list, and the same list is then handed to the
        // adapter. The 50 idles that follow give any posted work, such as avatar loading, time to
        // finish.
        UserManager.getInstance().loadMatchUsers(users::addAll);
        adapter.setUsers(users);
        for (int i = 0; i < 50; i++) {
            idle();
        }
        // An exact 400 by 2000 measure followed by a layout gives the list real bounds, so it
        // creates and binds child views for the header and the four users.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);

        System.out.println("Match list of alice:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView likes = row.findViewById(R.id.tv_match_list_like_number);
            // Only the header row has the like-number view, so it is printed as a count and
            // skipped.
            if (likes != null) {
                System.out.println("  likes " + likes.getText());
                continue;
            }
            // Child 0 is the header, so child i shows user i - 1.
            MatchUser user = users.get(i - 1);
            ImageView avatar = row.findViewById(R.id.riv_image_user_photo);
            // A placeholder avatar is recognised by the resource it was created from. Any other
            // drawable prints its intrinsic width instead.
            boolean placeholder = shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.placehold_image_150;
            System.out.println("  " + user.uid + ": avatar " + (placeholder ? "placeholder" : "photo " + avatar.getDrawable().getIntrinsicWidth() + "px")
                    + (row.findViewById(R.id.iv_super_like).getVisibility() == View.VISIBLE ? ", super like" : "")
                    + ", status " + user.status + ", \"" + user.recentMsg.msg + "\"");
        }
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Each call runs the queued main-looper work, then sleeps 20 ms so that background threads
        // can post more.
        Thread.sleep(20);
    }
}
