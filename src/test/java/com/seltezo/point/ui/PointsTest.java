/*
 * Exercises the points screens: earning on MakePointActivity, the shop list on PointListActivity
 * and exchanges on PointExchangeActiivty, against a local server with PointApi switched to its
 * test server. Helpers sign a user in through LoginManager, seed and read that user's locally
 * stored PointUserInfo, and await conditions by idling the main looper between short sleeps,
 * because server replies arrive on other threads. PointsEndpoints sets and reads the server's
 * balance per uid and can revoke a token. Each test compares the screen, the local record and the
 * server total, and each one uses its own uid.
 */
package com.seltezo.point.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cam001.selfie.AppSettings;
import com.cam001.selfie.R;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginActivity;
import com.seltezo.account.LoginManager;
import com.seltezo.point.PointApi;
import com.seltezo.point.presenter.PointResourceInfo;
import com.seltezo.point.presenter.PointUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import server.PointsEndpoints;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private ReplacementServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start();
        // Set in every test before any screen is built, so that screen's PointApi requests go to
        // the test server.
        PointApi.setUseTestServer(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only uid and token are filled in; the returned object is the key that store and stored use
     * for this user's local record.
     */
    private UserInfo signIn(String uid, String token) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.token = token;
        LoginManager.getInstance().signIn(app, user);
        return user;
    }

    /**
     * Overwrites the user's local record with a balance and a list of pending order ids that the
     * screens later report to the server.
     */
    private void store(UserInfo user, int points, String... orderIds) {
        PointUserInfo info = new PointUserInfo();
        info.integralNum = points;
        info.orderIds.addAll(Arrays.asList(orderIds));
        PointApi.getInstance().savePointUser(app, info, user);
    }

    private PointUserInfo stored(UserInfo user) {
        return PointApi.getInstance().getPointUser(app, user);
    }

    /** Runs the main looper until the condition holds: server answers come from other threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Unlike a plain wait, it fails with "timed out" after 10 seconds; idle runs before each
        // check so main-thread callbacks from finished requests are applied first.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void makeScreenShowsTheLocalThenTheServerBalanceAndOpensTheShop() throws Exception {
        UserInfo user = signIn("u1", "t1");
        store(user, 60);
        PointsEndpoints.setPoints("u1", 100);
        MakePointActivity activity = Robolectric.buildActivity(MakePointActivity.class).setup().get();
        ViewSwitcher points = (ViewSwitcher) activity.findViewById(R.id.title_point_show_txt);
        // Waits until the switcher's current child shows the server's 100.
        await(() -> "100".equals(((TextView) points.getCurrentView()).getText().toString()));
        // The first text keeps the local balance that was shown before the server's came.
        assertEquals("60", ((TextView) points.getChildAt(0)).getText().toString());
        // The server balance replaces the local 60 in the stored record.
        assertEquals(100, stored(user).integralNum);
        // No pending orders were stored, so the counter starts at 0 of 7.
        assertEquals("0/7", text(activity, R.id.time_player_txt));

        activity.findViewById(R.id.make_point_list_icon).performClick();
        assertEquals(PointListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedOrdersAreReportedUntilTheDailyCap() throws Exception {
        UserInfo user = signIn("u2", "t2");
        // Seven pending orders, exactly the cap shown as 7/7.
        store(user, 0, "o1", "o2", "o3", "o4", "o5", "o6", "o7");
        MakePointActivity first = Robolectric.buildActivity(MakePointActivity.class).setup().get();
        // Every report succeeded: the pending list is empty and the counter reached 7/7.
        await(() -> stored(user).orderIds.isEmpty() && "7/7".equals(text(first, R.id.time_player_txt)));
        // Each reported order is worth 20 points: 7 × 20 = 140 on the server.
        assertEquals(140, PointsEndpoints.getPoints("u2"));

        PointUserInfo info = stored(user);
        // An eighth order, added after the cap was reached.
        info.orderIds.add("o8");
        PointApi.getInstance().savePointUser(app, info, user);
        MakePointActivity second = Robolectric.buildActivity(MakePointActivity.class).setup().get();
        // The second screen only shows the cap toast; the counter stays at 7/7 and the server
        // total at 140, so the eighth order is not reported.
        await(() -> app.getString(R.string.txt_point_max_make_times).equals(toast()));
        assertEquals("7/7", text(second, R.id.time_player_txt));
        assertEquals(7, PointApi.getInstance().getMakeTimes(app, user));
        assertEquals(140, PointsEndpoints.getPoints("u2"));
    }

    @Test
    public void anOrderWhoseReportFailsIsKept() throws Exception {
        UserInfo user = signIn("u3", "t3");
        store(user, 60, "o1");
        // Stopping the server before the screen opens makes both the balance load and the report
        // fail.
        server.stop();
        MakePointActivity activity = Robolectric.buildActivity(MakePointActivity.class).setup().get();
        // The order still counts toward 1/7 although its report failed.
        await(() -> "1/7".equals(text(activity, R.id.time_player_txt)));
        // Kept once, and the 20 made go on top of the stored balance though the server's never came.
        assertEquals(Arrays.asList("o1"), stored(user).orderIds);
        assertEquals(80, stored(user).integralNum);
    }

    @Test
    public void anInvalidTokenOpensSignInAndTheOrderIsReportedAfterIt() throws Exception {
        UserInfo user = signIn("u4", "t4");
        store(user, 0, "o1");
        // The server now refuses t4 for u4, so the report comes back as an invalid token.
        PointsEndpoints.revokeToken("u4", "t4");
        MakePointActivity activity = Robolectric.buildActivity(MakePointActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent in the queue, so the next line can still take it.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        // Sign-in is started for a result with request code 8, together with the token-invalid
        // toast.
        assertEquals(8, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(app.getString(R.string.str_login_tokeninvalid), toast());
        // Nothing was credited while the token was refused.
        assertEquals(0, PointsEndpoints.getPoints("u4"));

        // The sign-in screen is built from the intent that was started, and its button returns
        // RESULT_OK.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        loginScreen.findViewById(R.id.login_sign_in).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
        // Handing that OK back to the make screen makes it report the kept order again, which now
        // credits 20.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
        await(() -> stored(user).orderIds.isEmpty());
        assertEquals(20, PointsEndpoints.getPoints("u4"));
    }

    /**
     * Measuring and laying out at a fixed 320x800 makes the RecyclerView create child views that
     * getChildAt can reach.
     */
    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.point_list_rcv);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 800);
        return grid;
    }

    private static String cardDays(RecyclerView grid, int index) {
        return ((TextView) grid.getChildAt(index).findViewById(R.id.big_title_txt)).getText().toString();
    }

    @Test
    public void withoutTheServerTheShopShowsTheCachedListOrPlaceholders() {
        // With no server and no cached list, the shop shows 4 placeholder cards.
        server.stop();
        PointListActivity empty = Robolectric.buildActivity(PointListActivity.class).setup().get();
        RecyclerView grid = grid(empty);
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        // Tapping a placeholder only toasts a network error and starts no screen.
        assertEquals(app.getString(R.string.common_network_error), toast());
        assertTrue(shadowOf(empty).getNextStartedActivity() == null);

        PointResourceInfo cached = new PointResourceInfo();
        cached.id = 9;
        cached.dayNum = 2;
        cached.priceNum = 50;
        // A cached one-item list; the next shop opened without a server shows it instead of the
        // placeholders.
        PointApi.getInstance().savePointList(app, Arrays.asList(cached));
        PointListActivity shop = Robolectric.buildActivity(PointListActivity.class).setup().get();
        grid = grid(shop);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The card's big title shows the item's dayNum, 2 here.
        assertEquals("2", cardDays(grid, 0));
    }

    @Test
    public void theShopShowsAndCachesTheServerListAndOpensAnExchange() throws Exception {
        UserInfo user = signIn("u5", "t5");
        store(user, 0, "o1");
        PointListActivity shop = Robolectric.buildActivity(PointListActivity.class).setup().get();
        // Opening the shop also reports the user's pending order, so the wait covers both the list
        // being cached and the order list emptying.
        await(() -> PointApi.getInstance().getPointList(app) != null && stored(user).orderIds.isEmpty());
        assertEquals(20, PointsEndpoints.getPoints("u5"));
        RecyclerView grid = grid(shop);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Card 1's big title shows its day count, 7.
        assertEquals("7", cardDays(grid, 1));
        assertEquals(4, PointApi.getInstance().getPointList(app).size());

        grid.getChildAt(1).performClick();
        Intent exchange = shadowOf(shop).getNextStartedActivity();
        assertEquals(PointExchangeActiivty.class.getName(), exchange.getComponent().getClassName());
        // The exchange screen gets the item's id 2, name "7", price 500 and colour "green_big" as
        // extras.
        assertEquals(2, exchange.getIntExtra("detail_point_shop_id", -1));
        assertEquals("7", exchange.getStringExtra("detail_point_name"));
        assertEquals(500, exchange.getIntExtra("detail_point_integral_num", 0));
        assertEquals("green_big", exchange.getStringExtra("detail_card_view_color"));
        // An OK result from the exchange closes the shop.
        shadowOf(shop).receiveResult(exchange, Activity.RESULT_OK, null);
        assertTrue(shop.isFinishing());
    }

    /**
     * Builds the exchange screen with the same extras the shop sends for card 1, so tests can
     * start there directly.
     */
    private static PointExchangeActiivty openExchange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointExchangeActiivty.class)
                .putExtra("detail_point_shop_id", 2)
                .putExtra("detail_point_name", "7")
                .putExtra("detail_point_integral_num", 500)
                .putExtra("detail_card_view_color", "green_big");
        return Robolectric.buildActivity(PointExchangeActiivty.class, intent).setup().get();
    }

    @Test
    public void anExchangeSpendsThePointsAndTurnsAdsOff() throws Exception {
        UserInfo user = signIn("u6", "t6");
        store(user, 600);
        PointsEndpoints.setPoints("u6", 600);
        AtomicBoolean paid = new AtomicBoolean();
        // Records the local broadcast whose action is the package name plus ".pay.for.ad.success".
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paid.set(true);
            }
        }, new IntentFilter(app.getPackageName() + ".pay.for.ad.success"));
        PointExchangeActiivty activity = openExchange();
        assertEquals(app.getString(R.string.txt_point_card_instruction_1, "7"), text(activity, R.id.product_instructions_item_1));
        activity.findViewById(R.id.exchange_btn_txt).performClick();
        await(() -> app.getString(R.string.txt_point_exchange_success).equals(toast()));
        // 600 − 500 = 100, both locally and on the server.
        assertEquals(100, stored(user).integralNum);
        assertEquals(100, PointsEndpoints.getPoints("u6"));
        assertTrue(paid.get());
        // A successful exchange also sets sp_key_vip_ads, the flag that makes the next test's
        // first click refuse.
        assertTrue(AppSettings.getInstance().getBoolean("sp_key_vip_ads", false));
    }

    @Test
    public void tooFewPointsLeadToTheMakeScreenAndAPaidUserIsStopped() {
        UserInfo user = signIn("u7", "t7");
        // 100 points is below the card's price of 500.
        store(user, 100);
        PointExchangeActiivty activity = openExchange();
        // Set after the screen opens; the click reads it then.
        AppSettings.getInstance().putBoolean("sp_key_vip_ads", true);
        activity.findViewById(R.id.exchange_btn_txt).performClick();
        // A user who already has sp_key_vip_ads gets only this toast, checked before the balance,
        // so no dialog is shown.
        assertEquals(app.getString(R.string.setting_pay_for_ad_payed), toast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        AppSettings.getInstance().putBoolean("sp_key_vip_ads", false);
        activity.findViewById(R.id.exchange_btn_txt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Confirming the low-balance dialog closes it, starts the make screen with
        // from_less_point, sets RESULT_OK and finishes the exchange.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent make = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakePointActivity.class.getName(), make.getComponent().getClassName());
        assertTrue(make.getBooleanExtra("from_less_point", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The balance stays at 100: nothing was spent.
        assertEquals(100, stored(user).integralNum);
    }

    @Test
    public void anExchangeWithAnInvalidTokenOpensSignIn() throws Exception {
        UserInfo user = signIn("u8", "t8");
        store(user, 600);
        PointsEndpoints.setPoints("u8", 600);
        PointsEndpoints.revokeToken("u8", "t8");
        PointExchangeActiivty activity = openExchange();
        activity.findViewById(R.id.exchange_btn_txt).performClick();
        // With the token revoked, the exchange click ends in sign-in being started for a result.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Neither balance moves from 600 when the exchange is refused.
        assertEquals(600, PointsEndpoints.getPoints("u8"));
        assertEquals(600, stored(user).integralNum);
    }
}
