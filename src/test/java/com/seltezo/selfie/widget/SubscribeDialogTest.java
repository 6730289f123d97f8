/*
 * Drives SubscribeDialog over a bare Activity, with the store preset to one half-year price and no
 * purchases. Every onUnlock value is recorded in unlocks, so tests check both how often the
 * callback fired and with what. An owned paid subscription closes the dialog and reports true
 * once. A purchase click that unlocks nothing leaves the dialog open, and closing it then reports
 * false once. Settling and reading plan texts reuse SubscribeActivityTest.settle and text.
 */
package com.seltezo.selfie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cam001.base.UnlockCallback;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.R;
import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.seltezo.selfie.subscribe.SubscribeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscribeDialogTest {

    /**
     * One entry per callback: a list rather than a flag makes an extra or missing call fail the
     * equality checks.
     */
    private final List<Boolean> unlocks = new ArrayList<>();
    private final UnlockCallback callback = new UnlockCallback() {
        @Override
        public void onUnlock(boolean unlocked) {
            unlocks.add(unlocked);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        BillingHelper.setPurchases();
        BillingHelper.setSkuDetails(new SkuDetails("vip_month_6_399", "23,99 €", "25%"));
        // AppSettings is given the Robolectric application before each test, ahead of any dialog
        // that reads or sets its VIP flag.
        AppSettings.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void ownedSubscriptionUnlocks() throws InterruptedException {
        BillingHelper.setPurchases(new Purchase("vip_month", true));
        new SubscribeDialog().showDialog(false, true, false, activity, callback);
        // The dialog is taken before settling, so it is still the one showDialog opened even if
        // settling dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        SubscribeActivityTest.settle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of(true), unlocks);
        assertTrue(AppSettings.getInstance().isVip());
    }

    @Test
    public void closedWithoutPurchaseReportsFalse() throws InterruptedException {
        new SubscribeDialog().showDialog(false, true, false, activity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SubscribeActivityTest.settle();
        assertEquals("€23.99", SubscribeActivityTest.text(dialog.getWindow().getDecorView(),
                R.id.pur_item_view_halfyear, R.id.purchase_current_price));

        dialog.findViewById(R.id.tv_purchase).performClick();
        SubscribeActivityTest.settle();
        // With no owned plan, the purchase click leaves the dialog open and reports nothing, which
        // is why unlocks holds only the close's false.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pur_iv_close).performClick();
        SubscribeActivityTest.settle();

        assertEquals(List.of(false), unlocks);
        assertFalse(AppSettings.getInstance().isVip());
    }
}
