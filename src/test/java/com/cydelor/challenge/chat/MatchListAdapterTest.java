/*
 * Exercises MatchListAdapter mostly by hand: the tests create and bind view holders directly
 * against a spare FrameLayout parent. Only the last test lays out a real RecyclerView. Together
 * they cover the like header at position 0 and its count text, click and long-click reports, the
 * uid -1 row, the badges, and avatars that load asynchronously without landing in a recycled row.
 * They also check the positions clicks report after users are prepended.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.MatchUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MatchListAdapterTest {
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * A user made here has only a uid; every other field keeps its default.
     */
    private static MatchUser user(String uid) {
        MatchUser user = new MatchUser();
        user.uid = uid;
        return user;
    }

    private RecyclerView.ViewHolder bind(MatchListAdapter adapter, int position) {
        // This mirrors RecyclerView's own steps: the view type is chosen for the position, then a
        // holder of that type is created and bound.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static int resId(View imageView) {
        // Robolectric's shadow reports the drawable resource the image was set from, which lets
        // the tests tell an icon or placeholder apart from a loaded photo.
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeHeaderShowsTheCountAndClicksReportRowAndTouchPoint() {
        MatchListAdapter adapter = new MatchListAdapter(activity, Arrays.asList(user("a"), user("b")));
        adapter.setLikeCount(5);
        // The negative count is ignored. The header still reads +5 below, and the item count is
        // the two users plus the header.
        adapter.setLikeCount(-3);
        assertEquals(3, adapter.getItemCount());

        MatchListAdapter.LikeTipViewHolder header = (MatchListAdapter.LikeTipViewHolder) bind(adapter, 0);
        assertEquals("+5", header.countText.getText().toString());
        int size = activity.getResources().getDimensionPixelSize(R.dimen.sc_match_item_size);
        // The header is square, with both sides set to sc_match_item_size.
        assertEquals(size, header.itemView.getLayoutParams().width);
        assertEquals(size, header.itemView.getLayoutParams().height);
        adapter.setLikeCount(120);
        adapter.onBindViewHolder(header, 0);
        // Any count above 99 is shown as 99+.
        assertEquals("99+", header.countText.getText().toString());

        StringBuilder clicks = new StringBuilder();
        adapter.setOnItemClickListener((position, type) -> clicks.append(position).append(',').append(type).append(' '));
        adapter.onBindViewHolder(header, 0);
        header.icon.performClick();
        RecyclerView.ViewHolder holder = bind(adapter, 2);
        View row = holder.itemView;
        row.performClick();
        // A header click reports -1 with type 0. The row at adapter position 2, user b, reports 1
        // with type 1, because positions are reported as indexes into the user list, one less than
        // the adapter position.
        assertEquals("-1,0 1,1 ", clicks.toString());

        adapter.onItemLongClickListener = (position, x, y) -> clicks.append(position).append('@').append(x).append(',').append(y);
        adapter.onBindViewHolder(holder, 2);
        long now = SystemClock.uptimeMillis();
        // The DOWN event records the touch point at 12,34. The long click then reports user index
        // 1 together with those coordinates.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        assertTrue(row.performLongClick());
        assertTrue(clicks.toString().endsWith("1@12.0,34.0"));
    }

    @Test
    public void rowsShowAddIconBadgesAndLoadedAvatar() throws Exception {
        MatchListAdapter adapter = new MatchListAdapter(activity, Arrays.asList(user("-1")));
        MatchListAdapter.UserViewHolder row = (MatchListAdapter.UserViewHolder) bind(adapter, 0);
        // A uid of -1 shows the sc_icon_add_round icon in place of a photo.
        assertEquals(R.drawable.sc_icon_add_round, resId(row.avatar));
        adapter.setLikeCount(1);
        adapter.onBindViewHolder(row, 1);
        // With a like count of 1 the header takes position 0, so position 1 is the -1 user again,
        // and this time its avatar is hidden.
        assertEquals(View.GONE, row.avatar.getVisibility());

        File image = new File(activity.getCacheDir(), "friend.png");
        // A 300 by 200 PNG on disk gives the adapter a real image to load for friend f.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        MatchUser friend = user("f");
        friend.headImg = image.getAbsolutePath();
        friend.likeState = 2;
        friend.hasJustBeenAdd = true;
        adapter = new MatchListAdapter(activity, Arrays.asList(friend, user("g")));
        row = (MatchListAdapter.UserViewHolder) bind(adapter, 0);
        // Right after binding, the avatar still shows the placeholder, because the photo loads off
        // the main thread.
        assertEquals(R.drawable.placehold_image_150, resId(row.avatar));
        assertEquals(View.VISIBLE, row.superLikeIcon.getVisibility());
        // likeState 2 shows the super-like icon, and hasJustBeenAdd shows the new-message tip.
        assertEquals(View.VISIBLE, row.newMessageTip.getVisibility());
        // a row bound to f is recycled for g while f's avatar still loads
        MatchListAdapter.UserViewHolder plain = (MatchListAdapter.UserViewHolder) bind(adapter, 0);
        adapter.onBindViewHolder(plain, 1);
        long deadline = System.currentTimeMillis() + 10000;
        // The loop polls for up to 10 seconds, idling the main looper, until f's row leaves the
        // placeholder.
        while (resId(row.avatar) == R.drawable.placehold_image_150 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The drawable's intrinsic width is 100, a third of the file's 300, so the avatar is not
        // shown at the file's full size.
        assertEquals(100, row.avatar.getDrawable().getIntrinsicWidth());
        shadowOf(Looper.getMainLooper()).idle();
        // After one more idle, the holder that was rebound to g still has the placeholder and no
        // badges, so f's late image and flags did not land on it.
        assertEquals(R.drawable.placehold_image_150, resId(plain.avatar));
        assertEquals(View.GONE, plain.superLikeIcon.getVisibility());
        assertEquals(View.GONE, plain.newMessageTip.getVisibility());
    }

    @Test
    public void clicksAfterPrependedUsersReportTheShiftedRows() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MatchListAdapter adapter = new MatchListAdapter(activity, new ArrayList<>(Arrays.asList(user("a"), user("b"))));
        StringBuilder clicks = new StringBuilder();
        adapter.setOnItemClickListener((position, type) -> clicks.append(position).append(' '));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        // With no like count there is no header, so the user index equals the adapter position.
        // Prepending z shifts a and b down by one.
        adapter.prependUsers(Arrays.asList(user("z")));
        layout(list);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // The clicks come back as 0 1 2 in adapter order, so each holder reports its position
        // after the shift, not the position it was first bound with.
        assertEquals("0 1 2 ", clicks.toString());
    }

    private static void layout(View list) {
        // The exact 400 by 1000 measure and layout let the list create a holder for every row, so
        // findViewHolderForAdapterPosition finds all three.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);
    }
}
