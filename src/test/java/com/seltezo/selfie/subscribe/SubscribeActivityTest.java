/*
 * Checks SubscribeActivity against BillingHelper, whose owned purchases and store prices each test
 * sets before opening the screen, starting from an empty store. Loading passes through both the
 * main looper and the work thread, so settle drains both, twice, before any assertion, and open
 * always settles after setup. Whether a purchase attempt began is read from the "AdTracker" log
 * rather than from billing calls. settle and text are public so that SubscribeDialogTest can reuse
 * them on the dialog form of the same plan views.
 */
package com.seltezo.selfie.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cam001.selfie.AppSettings;
import com.cam001.selfie.R;
import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.cydelor.common.utils.ScreenUtils;
import com.seltezo.selfie.setting.SettingWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyStore() {
        // Calling both setters with no arguments empties the store, so each test sees only the
        // purchases and prices it sets itself.
        BillingHelper.setPurchases();
        BillingHelper.setSkuDetails();
    }

    /** Runs the main thread's posted work and the work thread's queue until both are done. */
    public static void settle() throws InterruptedException {
        // Two rounds are run because main-thread work may queue work-thread tasks, which in turn
        // post back to the main thread. The second round catches what the first produced, and the
        // final idle runs what the last work-thread tasks posted. The latch task is queued behind
        // earlier work-thread tasks, so its countdown marks them as done; the assertion fails
        // after 5 seconds.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            ScreenUtils.runOnWorkThread(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the text inside one plan view, because the three plan views use the same text ids.
     */
    public static String text(android.view.View root, int planId, int textId) {
        return ((TextView) root.findViewById(planId).findViewById(textId)).getText().toString();
    }

    /**
     * The screen starts with no intent extras. Settling afterwards lets the prices and purchases
     * read off the main thread reach the views.
     */
    private SubscribeActivity open() throws InterruptedException {
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * True when any AdTracker entry begins with "setting_ad_buy_click", which these tests take as
     * the sign that a purchase attempt began.
     */
    private boolean purchaseFlowRan() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdTracker")) {
            if (item.msg.startsWith("setting_ad_buy_click")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsStorePricesAndSwitchesPlans() throws InterruptedException {
        // Store prices come in three formats. "$ 4.99" shows as "$4.99". "23,99 €" shows as
        // "€23.99", and 23.99 / 6 = 3.998 rounds to "€4.00/mo". "59.99 $US" shows as "US$59.99",
        // and 59.99 / 12 = 4.999 rounds to "US$5.00/mo".
        BillingHelper.setSkuDetails(new SkuDetails("vip_month", "$ 4.99", "100%"),
                new SkuDetails("vip_month_6_399", "23,99 €", "25%"),
                new SkuDetails("vip_month_12", "59.99 $US", "40"));
        SubscribeActivity activity = open();
        android.view.View root = activity.getWindow().getDecorView();

        assertEquals("$4.99", text(root, R.id.pur_item_view_monthly, R.id.purchase_current_price));
        assertEquals("$4.99/mo", text(root, R.id.pur_item_view_monthly, R.id.purchase_monthly_price));
        assertEquals("€23.99", text(root, R.id.pur_item_view_halfyear, R.id.purchase_current_price));
        assertEquals("€4.00/mo", text(root, R.id.pur_item_view_halfyear, R.id.purchase_monthly_price));
        // The expected half-year original price is 23.99 / 0.25 = 95.96, the price divided by its
        // discount fraction, and its "25%" becomes the two-line banner text.
        assertEquals("€95.96", text(root, R.id.pur_item_view_halfyear, R.id.purchase_original_price));
        assertEquals("25%\nOFF", text(root, R.id.pur_item_view_halfyear, R.id.purchase_popular));
        assertEquals("US$59.99", text(root, R.id.pur_item_view_annual, R.id.purchase_current_price));
        assertEquals("US$5.00/mo", text(root, R.id.pur_item_view_annual, R.id.purchase_monthly_price));
        // A discount without "%", or of 100%, gives no original price and no banner.
        assertEquals("---", text(root, R.id.pur_item_view_annual, R.id.purchase_original_price));
        assertEquals("---", text(root, R.id.pur_item_view_monthly, R.id.purchase_original_price));

        TextView description = (TextView) activity.findViewById(R.id.purchase_description_view);
        // The half-year plan is selected when the screen opens. Clicking a plan moves the
        // selection and changes the description's day count to 30, 180 or 365.
        assertTrue(description.getText().toString().startsWith("180 days"));
        activity.findViewById(R.id.pur_item_view_annual).performClick();
        assertTrue(description.getText().toString().startsWith("365 days"));
        assertTrue(activity.findViewById(R.id.pur_item_view_annual).isSelected());
        assertFalse(activity.findViewById(R.id.pur_item_view_monthly).isSelected());
        activity.findViewById(R.id.pur_item_view_monthly).performClick();
        assertTrue(description.getText().toString().startsWith("30 days"));
    }

    @Test
    public void ownedSubscriptionUnlocksAndReturns() throws InterruptedException {
        // A one-element array lets the anonymous receiver store the intent, since it may only
        // capture effectively final locals.
        final Intent[] received = new Intent[1];
        // Registered before the screen opens, so a broadcast sent while the screen checks
        // purchases is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter(app.getPackageName() + ".pay.for.ad.success"));
        BillingHelper.setPurchases(new Purchase("vip_month_12", true));

        SubscribeActivity activity = open();

        // With no click at all, the owned paid subscription finishes the screen with result code
        // 1, marks the user as VIP, sends the success broadcast and stores the SKU in the
        // "subscribe" preferences.
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(AppSettings.getInstance().isVip());
        assertTrue(received[0] != null);
        assertEquals("vip_month_12", app.getSharedPreferences("subscribe", Context.MODE_PRIVATE).getString("sku", null));
    }

    @Test
    public void unpaidPurchaseAndUnpaidRestoreLeaveItLocked() throws InterruptedException {
        // An owned but unpaid purchase of the monthly plan.
        BillingHelper.setPurchases(new Purchase("vip_month", false));
        SubscribeActivity activity = open();

        // Both clicks run before settling: first a purchase of the half-year plan selected at
        // start, then a restore. The attempt is logged, but the unpaid purchase unlocks nothing
        // and the screen stays open.
        activity.findViewById(R.id.tv_purchase).performClick();
        activity.findViewById(R.id.restore_purchase_view).performClick();
        settle();

        assertTrue(purchaseFlowRan());
        assertFalse(activity.isFinishing());
        assertFalse(AppSettings.getInstance().isVip());
    }

    @Test
    public void ownedSkuOrNoNetworkStartsNoPurchase() throws InterruptedException {
        SubscribeActivity activity = open();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the purchase click only shows the network error toast; the
        // original network info is saved so it can be put back.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.tv_purchase).performClick();
        assertEquals(app.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // vip_month_6_399 is the plan selected at start, so this click is for a plan already
        // owned. The closing assertion covers both clicks, since neither may start a purchase.
        BillingHelper.setPurchases(new Purchase("vip_month_6_399", true));
        activity.findViewById(R.id.tv_purchase).performClick();
        settle();
        assertFalse(purchaseFlowRan());
    }

    @Test
    public void closeTracksCancelAndTermsOpenTheirPage() {
        // Opened without settling, because only the clicks and the intents they start are checked
        // here.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        activity.findViewById(R.id.trial_clause_view).performClick();
        // The terms link starts SettingWebActivity for a result. That activity is built from the
        // intent to check its title and the page loaded into its WebView, the first child of its
        // content view.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingWebActivity.class.getName(), page.getComponent().getClassName());

        SettingWebActivity web = Robolectric.buildActivity(SettingWebActivity.class, page).setup().get();
        assertEquals("Terms of Service", web.getTitle().toString());
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://res.example/aboutus/src/service.html", shadowOf(view).getLastLoadedUrl());

        activity.findViewById(R.id.pur_iv_close).performClick();
        assertTrue(activity.isFinishing());
        // get(0) reads the earliest AdTracker entry, so the cancel event must be the first one
        // logged under that tag in this test.
        assertTrue(ShadowLog.getLogsForTag("AdTracker").get(0).msg.contains("type=cancel"));
    }
}
