/*
 * Covers the home screen: its buttons, points display, gallery and shop flows, pull-down gesture,
 * back handling and the dialogs it may show on launch. setUp starts a local server, points
 * PointApi and ServiceConfigManager at the test server and fixes the default locale to US.
 * tearDown drains the background executor before stopping the server. open builds MainActivity and
 * then flushes the background executor, so work queued during creation has run and its main-thread
 * results are applied before a test looks. waitFor polls with short sleeps and looper idles, and
 * pickFirst, shopResult, drag and back drive child screens and input the way the system would.
 */
package com.seltezo.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cam001.gallery.GalleryActivity;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.R;
import com.cam001.util.DeviceConfig;
import com.cydelor.login.UserInfo;
import com.cydelor.service.config.ServiceConfigManager;
import com.seltezo.account.LoginActivity;
import com.seltezo.account.LoginManager;
import com.seltezo.gallery.GalleryMultiActivityExtend;
import com.seltezo.point.PointApi;
import com.seltezo.point.presenter.PointUserInfo;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.collage.CollageEditActivity;
import com.seltezo.selfie.editor.advance.CutActivity;
import com.seltezo.selfie.editor.advance.EditorActivity;
import com.seltezo.selfie.makeup.MKCameraActivity;
import com.seltezo.selfie.setting.SettingActivity;
import com.seltezo.selfie.usercenter.UserCenterActivity;
import com.seltezo.selfie.widget.AutoVerticalTextView;
import com.seltezo.shop.ShopHomeActivity;
import com.task.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.PointsEndpoints;
import server.ReplacementServer;
import server.ServiceEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ReplacementServer server;
    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        PointApi.setUseTestServer(true);
        ServiceConfigManager.setUseTestServer(true);
        app = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance();
        // Makes the device country US, which the black-country case of the rate test relies on;
        // the Europe test switches it to Germany.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() throws Exception {
        flushBackground();
        server.stop();
    }

    /**
     * Queues a no-op on the BackgroundExecutor and waits up to 10 seconds for it to run, failing
     * otherwise; the main looper is then idled so callbacks posted by background work are applied.
     */
    private static void flushBackground() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition before the first idle, so one that already holds returns at once; it
     * fails with "timed out" after 10 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the flush afterwards lets the
     * work it started in the background finish.
     */
    private ActivityController<MainActivity> open() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        flushBackground();
        return controller;
    }

    /**
     * Without these grants the permission guide dialog appears, as permissionGuideShownOnce shows;
     * tests that count or check dialogs grant first to keep it out.
     */
    private void grantPermissions() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Consumes the next started intent; null when none was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String pointText(Activity activity) {
        // The view switches between child text views, and its current child holds the balance on
        // show.
        AutoVerticalTextView view = activity.findViewById(R.id.tv_point_show);
        return ((TextView) view.getCurrentView()).getText().toString();
    }

    @Test
    public void opensWithButtonsBannerAndServerPoints() throws Exception {
        grantPermissions();
        final UserInfo user = new UserInfo();
        user.uid = "u1";
        user.token = "t1";
        LoginManager.getInstance().signIn(app, user);
        PointsEndpoints.setPoints("u1", 100);
        final ActivityController<MainActivity> controller = open();
        final MainActivity activity = controller.get();
        assertEquals(app.getString(R.string.mainact_str_edit), ((TextView) activity.findViewById(R.id.item_one_line_one)
                .findViewById(R.id.home_btn_text)).getText().toString());
        // The banner pager is visible on open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_vp).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the server's 100 arrives after the activity is already shown.
                return pointText(activity).equals("100");
            }
        });
        // A pending ad order kept locally is reported again on the next resume, then counted.
        PointUserInfo record = PointApi.getInstance().getPointUser(activity, user);
        record.orderIds.add("order1");
        PointApi.getInstance().savePointUser(activity, record, user);
        // Pausing and resuming runs the resume-time reporting of pending orders again.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PointApi.getInstance().getPointUser(activity, user).orderIds.isEmpty();
            }
        });
        // 100 + 20 for order1.
        assertEquals(120, PointsEndpoints.getPoints("u1"));
        controller.pause().resume();
        // The next resume shows 120 without a wait.
        assertEquals("120", pointText(activity));

        // u1's next order is refused (token revoked); then u3 signs in while home lives: u3's own
        // server total shows, and u1's order stays u1's.
        record = PointApi.getInstance().getPointUser(activity, user);
        record.orderIds.add("order2");
        PointApi.getInstance().savePointUser(activity, record, user);
        PointsEndpoints.revokeToken("u1", "t1");
        // This resume attempts order2 under the revoked token and is refused.
        controller.pause().resume();
        final UserInfo other = new UserInfo();
        other.uid = "u3";
        other.token = "t3";
        LoginManager.getInstance().signIn(app, other);
        PointsEndpoints.setPoints("u3", 70);
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pointText(activity).equals("70");
            }
        });
        // u3's local record and server both hold 70, and u1's refused order2 is still pending in
        // u1's record only.
        assertEquals(70, PointApi.getInstance().getPointUser(activity, other).integralNum);
        assertEquals(70, PointsEndpoints.getPoints("u3"));
        assertEquals(Arrays.asList("order2"), PointApi.getInstance().getPointUser(activity, user).orderIds);
    }

    @Test
    public void anOrderConfirmedAfterAFailedLoadAddsToTheStoredTotal() throws Exception {
        grantPermissions();
        final UserInfo user = new UserInfo();
        user.uid = "u4";
        user.token = "t4";
        LoginManager.getInstance().signIn(app, user);
        PointUserInfo record = new PointUserInfo();
        record.integralNum = 100;
        PointApi.getInstance().savePointUser(app, record, user);
        // With the server down, the balance load that open triggers fails.
        server.stop();
        ActivityController<MainActivity> controller = open();
        // The server is back, and an order made meanwhile is confirmed; its total is not loaded again.
        server = ReplacementServer.start();
        PointApi.setUseTestServer(true);
        record.orderIds.add("o4");
        PointApi.getInstance().savePointUser(app, record, user);
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PointApi.getInstance().getPointUser(app, user).orderIds.isEmpty();
            }
        });
        // 120 is the stored 100 plus 20 for o4.
        assertEquals(120, PointApi.getInstance().getPointUser(app, user).integralNum);
    }

    @Test
    public void buttonsCameraAndAvatarStartTheirScreens() throws Exception {
        grantPermissions();
        MainActivity activity = open().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.item_one_line_three).performClick();
        ShadowActivity.IntentForResult makeup = shadow.getNextStartedActivityForResult();
        assertEquals(MKCameraActivity.class.getName(), makeup.intent.getComponent().getClassName());
        // The makeup camera is started for a result with request code 4212.
        assertEquals(4212, makeup.requestCode);
        activity.findViewById(R.id.iv_mainact_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.main_camera_rl).performClick();
        Intent camera = next(activity);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The home camera button marks its intent with from_home_to_camera.
        assertTrue(camera.getBooleanExtra("from_home_to_camera", false));

        // Signed out, the avatar asks for sign-in; signed in, it opens the user center.
        activity.findViewById(R.id.layout_top_user_guide_mask).performClick();
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The sign-in intent carries the config "login/a".
        assertEquals("login/a", login.intent.getStringExtra("config"));
        UserInfo user = new UserInfo();
        user.uid = "u2";
        user.userName = "Ann";
        // The user signs in before the result is delivered, so the result handler finds u2 signed
        // in and opens the user center with the user name.
        LoginManager.getInstance().signIn(app, user);
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Intent center = next(activity);
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("Ann", center.getStringExtra("user_name"));
    }

    /** Picks the gallery's first photo on the screen the home screen started; what the gallery starts then. */
    private static Intent pickFirst(Activity caller, Class<? extends GalleryActivity> screen, int requestCode) {
        // Consumes the caller's next for-result start, so each call pairs with exactly one button
        // press or result.
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), pick.intent.getComponent().getClassName());
        assertEquals(requestCode, pick.requestCode);
        GalleryActivity gallery = Robolectric.buildActivity(screen, pick.intent).setup().get();
        ((GridView) gallery.findViewById(R.id.gallery_grid)).performItemClick(null, 0, 0);
        // A multi-pick screen hands its pick over only when Done is pressed; a single pick ends
        // with the tap.
        if (gallery instanceof GalleryMultiActivityExtend) {
            gallery.findViewById(R.id.gallery_done).performClick();
        }
        // The gallery's result is handed back to the caller, and the intent the gallery started
        // itself is what the method returns.
        shadowOf(caller).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void galleryButtonsPickAPhotoForTheirScreens() throws Exception {
        grantPermissions();
        File photo = new File(settings.getGalleryFolder(), "IMG_1.jpg");
        photo.getParentFile().mkdirs();
        // One empty file is enough to be the photo at position 0.
        assertTrue(photo.createNewFile());
        MainActivity activity = open().get();
        View editBadge = activity.findViewById(R.id.item_one_line_one).findViewById(R.id.home_btn_new);
        // The edit button's new badge shows until the button is first tapped.
        assertEquals(View.VISIBLE, editBadge.getVisibility());
        activity.findViewById(R.id.item_one_line_one).performClick();
        assertEquals(View.GONE, editBadge.getVisibility());
        // Edit and cut both pick with request code 41; collage uses 61 on the multi-pick screen.
        Intent editor = pickFirst(activity, GalleryActivity.class, 41);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), editor.getData());
        activity.findViewById(R.id.item_one_line_two).performClick();
        Intent cut = pickFirst(activity, GalleryActivity.class, 41);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), cut.getData());
        activity.findViewById(R.id.item_one_line_four).performClick();
        Intent collage = pickFirst(activity, GalleryMultiActivityExtend.class, 61);
        assertEquals(CollageEditActivity.class.getName(), collage.getComponent().getClassName());
        // The "new" badge stays off once the editor was opened.
        assertEquals(View.GONE, open().get().findViewById(R.id.item_one_line_one).findViewById(R.id.home_btn_new).getVisibility());
        // The launcher shortcut's pick opens the editor too, and home closes.
        MainActivity shortcut = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("is_from_shortcut", true)).setup().get();
        // The shortcut's pick uses request code 1655.
        assertEquals(Uri.fromFile(photo), pickFirst(shortcut, GalleryActivity.class, 1655).getData());
        assertTrue(shortcut.isFinishing());
    }

    /** The result the shop returns for the category at this position. */
    private static Intent shopResult(int position) {
        // Builds a fresh shop, clicks the child at position + 1 of the content's first view, and
        // returns the result intent the shop set.
        ShopHomeActivity shop = Robolectric.buildActivity(ShopHomeActivity.class).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0);
        list.getChildAt(position + 1).performClick();
        return shadowOf(shop).getResultIntent();
    }

    @Test
    public void shopResultOpensTheCategorysScreen() throws Exception {
        grantPermissions();
        MainActivity activity = open().get();
        // Filters (4) go to the screen the shop names, stickers (7) through a photo pick to the editor.
        activity.onActivityResult(71, Activity.RESULT_OK, shopResult(0));
        ShadowActivity.IntentForResult filters = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), filters.intent.getComponent().getClassName());
        // The filters result starts the camera for a result with request code 4211.
        assertEquals(4211, filters.requestCode);
        new File(settings.getGalleryFolder()).mkdirs();
        // A photo must exist before the stickers result so the gallery has a first cell to pick.
        assertTrue(new File(settings.getGalleryFolder(), "IMG_2.jpg").createNewFile());
        activity.onActivityResult(71, Activity.RESULT_OK, shopResult(1));
        Intent editor = pickFirst(activity, GalleryActivity.class, 4098);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives 4 in shareActivityCallFromBrowse.
        assertEquals(4, editor.getIntExtra("shareActivityCallFromBrowse", 0));
    }

    /**
     * Sends a down, ten evenly spaced moves and an up at x = 100 over 120 ms; move i sits at fromY
     * + (toY − fromY) × i / 10.
     */
    private static void drag(Activity activity, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingDownFarEnoughOpensTheCamera() throws Exception {
        grantPermissions();
        MainActivity activity = open().get();
        float density = app.getResources().getDisplayMetrics().density;
        // Distances are given in dp times density, so the same pull is tested on any screen
        // density: 50 dp starts nothing.
        drag(activity, 300, 300 + 50 * density);
        assertNull(next(activity));
        // A 130 dp pull opens the camera, so the threshold lies between 50 and 130 dp.
        drag(activity, 300, 300 + 130 * density);
        Intent camera = next(activity);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
    }

    private static void back(Activity activity) {
        // Idling after the press runs anything the press posted, such as the toast or the finish.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTwiceExits() throws Exception {
        grantPermissions();
        MainActivity activity = open().get();
        back(activity);
        // The first press only toasts and keeps the screen open.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.home_exit_again), ShadowToast.getTextOfLatestToast());
        // The window for the second press closes after two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Once the window has passed, the next press counts as a first press again; only a second
        // press inside two seconds finishes.
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes the launch count and today's day number as the window start, so the count falls
     * within the current window.
     */
    private SharedPreferences rate(int launches) {
        // This version's counters are already in place, so they are not cleared.
        settings.isNewVersion("likeapp20151130");
        SharedPreferences prefs = app.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
        // The day number is the current time in milliseconds divided by 86,400,000.
        prefs.edit().putInt("launchCountIn7days", launches).putLong("launchWindowStart",
                System.currentTimeMillis() / (24 * 3600 * 1000L)).apply();
        return prefs;
    }

    /**
     * True when two back presses finish a freshly opened home screen, false when something such as
     * the rate dialog keeps it open.
     */
    private boolean exitsOnBackTwice() throws Exception {
        MainActivity activity = open().get();
        back(activity);
        back(activity);
        return activity.isFinishing();
    }

    @Test
    public void rateDialogAtTwelveLaunchesThenDoubled() throws Exception {
        grantPermissions();
        rate(10);
        // 10 stored launches still exit on two presses.
        assertTrue(exitsOnBackTwice());
        SharedPreferences prefs = rate(11);
        // 11 stored launches show the rate dialog, which keeps the screen open.
        assertFalse(exitsOnBackTwice());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After showing, ratecount goes from its default 1 to 2 and the launch counter resets to
        // 0.
        assertEquals(2, prefs.getInt("ratecount", 1));
        assertEquals(0, prefs.getInt("launchCountIn7days", -1));
        // The next time needs 24 launches.
        rate(22);
        // 22 stored launches stay below the doubled threshold, so back exits.
        assertTrue(exitsOnBackTwice());
        // No rating is asked for in a country the service lists.
        prefs.edit().clear().apply();
        ServiceEndpoints.addBlackCountry("US");
        app.getSharedPreferences("service_reg", Context.MODE_PRIVATE).edit().clear().apply();
        settings.pushRegistered = false;
        open();
        // Confirms the fetched list names US and the device country is US.
        assertTrue(DeviceConfig.getInstance(app).getBlackCountrySet().contains("US"));
        assertEquals("US", DeviceConfig.getInstance(app).getCountryCode());
        rate(20);
        // 20 launches would pass the first threshold, yet back still exits.
        assertTrue(exitsOnBackTwice());
    }

    @Test
    public void settingsPopupOnlyOnEighthLaunch() throws Exception {
        grantPermissions();
        // From 6, the first open shows no dialog, the second shows the popup, and the third shows
        // nothing new.
        settings.setLaunchCount(6);
        open();
        assertNull(ShadowDialog.getLatestDialog());
        open();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.dismiss();
        open();
        // getShownDialogs counts every dialog shown in the test, so 1 means the third open showed
        // none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void memoryClean() throws Exception {
        grantPermissions();
        MainActivity activity = open().get();
        // A click within half a second of the one before (or of the clock's start) is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.wave_progress).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The label is the second child of the first view in the dialog's content.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The label takes the size of its own text, not the ring's.
        assertEquals((int) Math.ceil(label.getPaint().measureText(label.getText().toString())), label.getWidth());
        // Two seconds later the dialog has closed and the phone-optimal toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.phone_optimal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGuideShownOnce() throws Exception {
        // No permissions are granted here, so the guide appears.
        ActivityController<MainActivity> controller = open();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Confirming the guide marks it seen: neither a resume nor a new home screen shows it
        // again.
        guide.findViewById(R.id.alter_dialog_confirm).performClick();
        controller.pause().resume();
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void europePermissionShownOnceInsteadOfTheGuide() throws Exception {
        // The service asks European users for their permission first.
        Locale.setDefault(Locale.GERMANY);
        // Updated after the locale change so the config sees Germany.
        ServiceConfigManager.getInstance().update(app);
        ActivityController<MainActivity> controller = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.request_permission_show_title_europe),
                ((TextView) dialog.findViewById(R.id.alter_dialog_title)).getText().toString());
        // The Europe dialog shows alone, instead of the guide.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        open();
        // Still one dialog after a resume and a new open, so it is shown only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fromTypeDispatchOnlyForThisScreenThenReset() throws Exception {
        grantPermissions();
        MainActivity activity = open().get();
        // from_type is stored before the result arrives.
        settings.putInt("from_type", 17);
        // A toback naming another screen starts nothing and leaves from_type at 17.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("toback", "other.Screen"));
        assertNull(next(activity));
        assertEquals(17, settings.getFromType());
        // Naming this screen's canonical class starts the makeup camera and resets from_type to
        // -1.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("toback", MainActivity.class.getCanonicalName()));
        assertEquals(MKCameraActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(-1, settings.getFromType());
    }

    @Test
    public void appSwitchClosesTheHomeScreen() throws Exception {
        grantPermissions();
        assertFalse(open().get().isFinishing());
        // An Integer.MAX_VALUE minimum version cannot be met; clearing service_reg makes the next
        // open fetch it, and that home screen finishes.
        ServiceEndpoints.setMinVersion(app.getPackageName(), Integer.MAX_VALUE);
        app.getSharedPreferences("service_reg", Context.MODE_PRIVATE).edit().clear().apply();
        assertTrue(open().get().isFinishing());
    }
}
