/*
 * Runs the home screen. It reads the service button list, then builds the camera tile, settings
 * button, top banner, memory-clean wave and user point panel, and routes taps to the camera,
 * gallery, editors and login. A pull-down gesture is shared by dispatchTouchEvent, the
 * GestureDetector's onScroll and updateDrag through the scrollY, dragging and sDragLocked fields.
 * Pulling the page down from its top scales in the camera logo, and releasing far enough opens the
 * camera. onCreate must call prepareLayout before initViews and initHomeButtons, because both read
 * the list it loads, and it must create pointPanel before onResume or onBackPressed use it.
 * onActivityResult picks the next screen by request code, a return-type extra and a stored
 * from-type.
 */
package com.seltezo.selfie;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.cam001.clean.CleanDialog;
import com.cam001.clean.CleanView;
import com.cam001.clean.MemoryMonitor;
import com.cam001.gallery.Gallery;
import com.cam001.gallery.OnResultListener;
import com.cam001.gallery.data.PhotoInfo;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.R;
import com.cam001.selfie.route.Activity;
import com.cam001.selfie.route.Router;
import com.cam001.selfie.ui.dialog.DialogFactory;
import com.cam001.stat.AdTracker;
import com.cam001.stat.EventLogger;
import com.cam001.stat.EventReporter;
import com.cam001.analytics.ParamEventTracker;
import com.cam001.util.AppInitUtils;
import com.cam001.util.AppUsageUtils;
import com.cam001.util.DensityUtils;
import com.cam001.util.DeviceConfig;
import com.cam001.util.PermissionUtils;
import com.cam001.util.PrefsWriter;
import com.cam001.util.ToastUtil;
import com.cam001.util.TraceUtils;
import com.seltezo.account.LoginManager;
import com.seltezo.exitad.ExitAdManager;
import com.seltezo.gallery.GalleryLauncher;
import com.seltezo.gallery.GalleryMultiActivityExtend;
import com.seltezo.homepage.CustomScrollView;
import com.seltezo.homepage.HomeCallback;
import com.seltezo.homepage.LinearGradientView;
import com.seltezo.homepage.topbanner.TopBannerLayout;
import com.seltezo.rate.RateAppDialog;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.editor.advance.EditorActivity;
import com.seltezo.selfie.home.HomeButtons;
import com.seltezo.selfie.home.PointPanel;
import com.seltezo.selfie.setting.SettingActivity;
import com.seltezo.selfie.setting.SettingsPopup;
import com.seltezo.selfie.widget.WaveProgressView;
import com.task.BackgroundExecutor;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.service.button.ServiceButtonItem;
import com.cydelor.service.config.ServiceConfig;
import com.cydelor.service.config.ServiceConfigManager;
import com.cydelor.service.listener.ConfigListener;
import com.cydelor.service.user.AppRegServer;
import com.cydelor.service.user.PushRegServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Home screen activity, with the route annotation path "main". It also serves as the top banner's
 * HomeCallback.
 */
@Activity(path = "main")
public class MainActivity extends BaseLoginActivity implements HomeCallback, ConfigListener {
    /**
     * Minimum pull, in pixels, that opens the camera on release. onCreate replaces this default
     * with 100 dp converted for the screen, for example 300 px at density 3.
     */
    private static int sBaseDistance = 100;
    /**
     * Set on every ACTION_DOWN to whether the page is scrolled away from its top. While it is
     * true, onScroll refuses to start a pull.
     */
    public static boolean sDragLocked;
    public static boolean sHomeVisited;
    private HomeButtons homeButtons;
    private PointPanel pointPanel;
    private AnimatorSet animatorSet;
    private CustomScrollView scrollView;
    private TopBannerLayout topBanner;
    private View topBannerAdView;
    private RelativeLayout memoryTipLayout;
    private WaveProgressView waveProgressView;
    private CleanDialog cleanDialog;
    private SettingsPopup settingsPopup;
    RelativeLayout.LayoutParams logoParams;
    private RelativeLayout cameraLayout;
    /**
     * Stays null until the camera tile or the gallery shortcut records its event. onDestroy logs
     * "home_ondestroy" only while it is still null.
     */
    private String clickEvent = null;
    /**
     * Set once the rate dialog has shown, so tryShowRateDialog never shows it twice in one
     * instance.
     */
    public boolean rateDialogShown = false;
    /**
     * Read once, when the activity is constructed, so later changes to the setting are not seen by
     * this instance.
     */
    public boolean eventLogEnabled = AppSettings.getInstance().isEventLogEnabled();
    private List<ServiceButtonItem> serviceButtons = null;
    private RelativeLayout rootView = null;
    private GestureDetector gestureDetector = null;
    public ImageView cameraLogo = null;
    public ImageView dragAlert = null;
    /**
     * Full edge of the camera logo in pixels (40 dp), set in initViews. updateDrag scales the logo
     * from zero up to this size.
     */
    private float logoSize = 0.0F;
    /**
     * Accumulated pull distance. onScroll keeps it between minus maxDragDistance and zero, and a
     * more negative value means a longer pull.
     */
    int scrollY = 0;
    /**
     * Holds only the horizontal distance of the latest scroll step, not a running sum. It is
     * forced to zero once a pull has started, so sideways drift cannot end the pull.
     */
    int scrollX = 0;
    private boolean refreshPending = false;
    /**
     * True when the activity was launched from the shortcut; tryShowRateDialog then never prompts.
     */
    private boolean fromShortcut = false;
    private ServiceConfig serviceConfig = null;
    private ExitAdManager exitAdManager = null;
    public boolean navigatedAway = false;
    /**
     * True while a pull is in progress. updateDrag sets it from whether the offset is non-zero,
     * and while it holds, dispatchTouchEvent keeps touches away from the child views.
     */
    private boolean dragging = false;
    private boolean adShown = false;
    ObjectAnimator dragHintAnimator = null;
    /**
     * True for two seconds after the first back press; message 17685 clears it.
     */
    private boolean exitPending = false;
    private boolean paused = false;
    /**
     * Set in finish, so that onStop leaves the banner's auto scroll alone while the activity is
     * closing.
     */
    private boolean finishing = false;
    public boolean homeActive = true;
    private boolean touchLocked = false;
    /**
     * Set just before the single-photo gallery opens for a category result. The first picked photo
     * consumes it to get the category-specific editor route, and any later pick gets the default
     * editor.
     */
    boolean pendingSinglePick = false;
    private Dialog permissionDialog = null;

    @Override
    protected void onDestroy() {
        // Logs the destroy event only when the user left without a camera or gallery click being
        // recorded.
        if (eventLogEnabled && clickEvent == null) {
            EventLogger.logEvent(AppSettings.getInstance().appContext, "home_ondestroy");
        }
        if (exitAdManager != null) {
            exitAdManager.destroy();
        }
        if (serviceConfig != null) {
            serviceConfig.release();
        }
        if (homeButtons != null) {
            homeButtons.refresh();
        }
        MemoryMonitor.getInstance().release();
        super.onDestroy();
    }

    private void openCameraDirectly() {
        // Unlike onCameraClick, this marks the camera as not opened from home, adds no from-home
        // extra and logs no click events.
        appSettings.cameraFromHome = false;
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        launchActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Converts the pull threshold to pixels before any touch can arrive.
        sBaseDistance = DensityUtils.dp2px(this, 100.0F);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventLogger.logEvent(MainActivity.this.getApplicationContext(), "home_oncreate");
            }
        });
        if (!appSettings.getBoolean("set_watermark", true)) {
            appSettings.setWatermarkIndex(0);
        }
        // Both calls run on the background executor, off the main thread. checkAppSwitch may call
        // finish from that thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.checkAppSwitch();
                MainActivity.this.registerPush();
            }
        });
        // A shortcut launch goes straight to the gallery and sets fromShortcut. With the homepage
        // setting off, the camera opens instead. In both cases the home layout is still built
        // below.
        if (getIntent().getBooleanExtra("is_from_shortcut", false)) {
            fromShortcut = true;
            openGallery();
        } else if (!appSettings.isHomepageEnabled()) {
            openCameraDirectly();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stores the screen width in DeviceConfig before the layout is inflated.
        DeviceConfig.getInstance(this).screenWidth = metrics.widthPixels;
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);
        // Must run before initViews and initHomeButtons, which read the serviceButtons and
        // serviceConfig loaded here.
        prepareLayout();
        homeButtons = new HomeButtons(this);
        AppUsageUtils.initUsage();
        AppInitUtils.checkShortcut(this);
        AppInitUtils.initServices(getApplicationContext());
        initViews();
        appSettings.cameraFromHome = false;
        // Counts this launch. The settings popup is created only on exactly the eighth launch: a
        // stored count of 7 becomes 8 and triggers it, while 9 and later do not.
        int launchCount = appSettings.getLaunchCount() + 1;
        appSettings.setLaunchCount(launchCount);
        if (launchCount == 8) {
            createSettingsPopup();
        }
        // A tap on the panel's head runs the login or user-center flow. A change in points shows
        // the banner again, and the avatar is loaded with the default user icon resource passed
        // along.
        pointPanel = new PointPanel(this, new PointPanel.PointListener() {
            @Override
            public void onHeadClick() {
                MainActivity.this.onUserClick();
            }

            @Override
            public void onPointsChanged() {
                MainActivity.this.showTopBanner();
            }

            @Override
            public void bindAvatar(ImageView view) {
                MainActivity.this.loadAvatar(view, R.drawable.icon_home_page_user_nor);
            }
        });
        initHomeButtons();
        reportHomeStartTime();
    }

    /**
     * Logs the time since the last finish, which stores "sp_key_homepage_start_time". A stored 0
     * means there was no earlier finish, so nothing is logged. For example, 150000 ms elapsed logs
     * "time:150000 m:2", because integer division drops the seconds.
     */
    private void reportHomeStartTime() {
        long currentTimeMillis = System.currentTimeMillis();
        long startTime = appSettings.getLong("sp_key_homepage_start_time", 0L);
        if (startTime > 0L) {
            long elapsed = currentTimeMillis - startTime;
            Log.e("HomeStartTime", "time:" + elapsed + " m:" + (int) (elapsed / 60000L));
        }
    }

    public void createSettingsPopup() {
        settingsPopup = new SettingsPopup(this);
    }

    private void initViews() {
        cameraLayout = (RelativeLayout) findViewById(R.id.main_camera_rl);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.onCameraClick();
            }
        });
        findViewById(R.id.iv_mainact_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.navigatedAway = true;
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        // The social switch is on when service button "991" has state "1"
        boolean socialOpen = false;
        if (serviceButtons != null) {
            for (int i = 0; i < serviceButtons.size(); i++) {
                ServiceButtonItem item = serviceButtons.get(i);
                if (item.id.equals("991")) {
                    socialOpen = "1".equals(item.state);
                    break;
                }
            }
        }
        LinearGradientView gradientView = (LinearGradientView) findViewById(R.id.view_gradient);
        topBanner = (TopBannerLayout) findViewById(R.id.layout_vp);
        topBanner.setLinearGradientView(gradientView);
        topBanner.setOpenSocialSwitch(socialOpen);
        topBanner.setCallBack(this);
        topBannerAdView = findViewById(R.id.top_banner_ad_view);
        // The ad view spans the screen minus 10 dp on each side, and its height keeps a 340:231
        // width-to-height ratio. On a 1080 px screen at density 3, the width is 1080 - 60 = 1020
        // and the height is 1020 / (1020/693) = 693.
        int width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 10.0F) * 2;
        int height = (int) (width / (ScreenUtils.dp2px(this, 340.0F) * 1.0F / ScreenUtils.dp2px(this, 231.0F)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topBannerAdView.setLayoutParams(params);
        adShown = false;
        topBannerAdView.setVisibility(View.GONE);
        logoSize = DensityUtils.dp2px(getApplicationContext(), 40.0F);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        this.cameraLogo = (ImageView) findViewById(R.id.iv_mainact_camera_logo);
        dragAlert = (ImageView) findViewById(R.id.iv_drag_alter);
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                MainActivity.this.scrollX = (int) distanceX;
                MainActivity.this.scrollY += distanceY;
                // Upward moves past the starting point are clamped to zero, and a pull longer than
                // maxDragDistance is capped at its negative. With maxDragDistance at 300, steps of
                // -120 and -250 sum to -370 and clamp to -300.
                if (MainActivity.this.scrollY > 0) {
                    MainActivity.this.scrollY = 0;
                }
                if (Math.abs(MainActivity.this.scrollY) > MainActivity.this.appSettings.maxDragDistance) {
                    MainActivity.this.scrollY = -MainActivity.this.appSettings.maxDragDistance;
                }
                if (MainActivity.this.dragging) {
                    MainActivity.this.scrollX = 0;
                }
                // A pull starts or continues only when the vertical total outweighs the horizontal
                // step and the touch began with the page at its top. In that case the drag hint is
                // hidden, the scroll is consumed and the logo moves.
                if (MainActivity.this.scrollY <= 0 && Math.abs(MainActivity.this.scrollX) <= Math.abs(MainActivity.this.scrollY)
                        && !MainActivity.sDragLocked) {
                    MainActivity.this.toggleDragHint(false);
                    MainActivity.sDragLocked = false;
                    MainActivity.this.dragging = true;
                    MainActivity.this.updateDrag(MainActivity.this.scrollY);
                    return true;
                }
                // Otherwise the pull total is discarded and the scroll falls through to the
                // default handling.
                MainActivity.this.scrollY = 0;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // dispatchTouchEvent reads this view on every ACTION_DOWN, and updateDrag toggles its
        // scrolling.
        scrollView = (CustomScrollView) findViewById(R.id.sv_home_page);
        initCleanView();
    }

    private void initCleanView() {
        // Below Jelly Bean the whole clean area is hidden and no memory listener is set, so
        // memoryTipLayout and waveProgressView stay null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.layout_wave_clean).setVisibility(View.GONE);
            return;
        }
        memoryTipLayout = (RelativeLayout) findViewById(R.id.memory_tip_rl);
        waveProgressView = (WaveProgressView) findViewById(R.id.wave_progress);
        waveProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops fast repeated taps.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                EventReporter.onEvent(MainActivity.this.getApplicationContext(), "home_clean_button_click");
                // Tapping the wave also hides the memory tip for good by clearing its preference.
                if (MainActivity.this.memoryTipLayout != null && MainActivity.this.memoryTipLayout.getVisibility() == View.VISIBLE) {
                    MainActivity.this.memoryTipLayout.setVisibility(View.GONE);
                    MainActivity.this.appSettings.putBoolean("sp_key_homepage_memory_tip", false);
                }
                MainActivity.this.showCleanDialog();
            }
        });
        MemoryMonitor.getInstance().setListener(new MemoryMonitor.Listener() {
            @Override
            public void onMemoryChanged(int percent) {
                // Picks the wave colour by memory percentage: green up to 40, orange from 41 to
                // 59, red at 60 and above. For example, 55 gives orange.
                if (percent <= 40) {
                    MainActivity.this.waveProgressView.setWaveColor(MainActivity.this.getResources()
                            .getColor(R.color.wave_green));
                } else if (percent > 40 && percent < 60) {
                    MainActivity.this.waveProgressView.setWaveColor(MainActivity.this.getResources()
                            .getColor(R.color.wave_orange));
                } else {
                    MainActivity.this.waveProgressView.setWaveColor(MainActivity.this.getResources()
                            .getColor(R.color.wave_red));
                }
                Log.e("MainActivity", "current memory=" + percent);
                MainActivity.this.waveProgressView.setProgress(percent);
            }
        });
    }

    private void showCleanDialog() {
        // Dismisses a clean dialog that is still open before a new one replaces it, so at most one
        // is showing.
        if (cleanDialog != null && cleanDialog.isShowing()) {
            cleanDialog.dismiss();
        }
        cleanDialog = new CleanDialog(this);
        cleanDialog.setOnCleanListener(new CleanView.OnCleanListener() {
            @Override
            public void onCleanFinished() {
                // After cleaning, the wave shows the current memory percentage and the monitor is
                // marked as cleaned.
                MainActivity.this.waveProgressView.setProgress(MemoryMonitor.getInstance().getMemoryPercent());
                MemoryMonitor.getInstance().markCleaned();
                ToastUtil.show(MainActivity.this, R.string.phone_optimal);
            }
        });
        cleanDialog.startClean();
    }

    /**
     * Animator.pause exists only from KitKat (API 19) on. Older versions end the set instead,
     * which jumps it to its final values rather than holding its place.
     */
    private void pauseAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (animatorSet != null) {
                animatorSet.pause();
            }
        } else if (animatorSet != null) {
            animatorSet.end();
        }
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        // 17685 is the message onBackPressed posts two seconds after the first press; when it
        // arrives, the exit window closes.
        if (message.what == 17685) {
            exitPending = false;
        }
    }

    private void onCameraClick() {
        // Marks the camera as opened from home, and records the click in clickEvent, which stops
        // onDestroy from logging "home_ondestroy".
        navigatedAway = true;
        appSettings.cameraFromHome = true;
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("from_home_to_camera", true);
        launchActivity(intent);
        clickEvent = "home_camera_click";
        EventLogger.logEvent(AppSettings.getInstance().appContext, "home_camera_click");
        ParamEventTracker.onEvent(AppSettings.getInstance().appContext, "home_enter_camera", "type", "clickbtn");
    }

    private void openGallery() {
        // Opens the gallery with request code 1655 and an editor pick handler. An OK result for
        // that code with no data makes onActivityResult finish this screen.
        GalleryLauncher.open(this, AppSettings.getInstance().getGalleryFolder(), 1655, HomeButtons.editorPick(this));
        clickEvent = "home_edit_click";
        EventLogger.logEvent(AppSettings.getInstance().appContext, "home_edit_click");
    }

    /**
     * On show, the bouncing hint is created lazily. On hide, the animator is cancelled and
     * dropped, so the next show builds a fresh one.
     */
    private void toggleDragHint(boolean show) {
        if (show) {
            if (dragHintAnimator == null) {
                dragAlert.setVisibility(View.VISIBLE);
                // Bounces the hint 30 px down and back, forever, 400 ms per leg.
                dragHintAnimator = ObjectAnimator.ofFloat(dragAlert, "translationY", 0.0F, 30.0F);
                dragHintAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // INVISIBLE, so the hint keeps its space in the layout after a cancel.
                        MainActivity.this.dragAlert.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {}

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
                dragHintAnimator.setDuration(400L);
                dragHintAnimator.setRepeatCount(ValueAnimator.INFINITE);
                dragHintAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
            dragHintAnimator.start();
        } else if (dragHintAnimator != null) {
            // When the animator is running, cancel triggers onAnimationCancel, which makes the
            // hint invisible.
            dragHintAnimator.cancel();
            dragHintAnimator = null;
        }
    }

    @Override
    protected void onPause() {
        if (exitAdManager != null) {
            exitAdManager.pause();
        }
        // While the screen is hidden, the drag hint stops, animations pause, the memory monitor
        // stops and any clean dialog closes. onResume starts the monitor again.
        paused = true;
        toggleDragHint(false);
        pauseAnimation();
        MemoryMonitor.getInstance().stop();
        if (cleanDialog != null && cleanDialog.isShowing()) {
            cleanDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // An open exit ad takes the press and is closed first.
        if (exitAdManager != null && !exitAdManager.isClosed()) {
            exitAdManager.close();
            return;
        }
        // When pointPanel.canShowGuide returns true, the press is consumed there.
        if (pointPanel.canShowGuide()) {
            return;
        }
        // First press only shows a hint; a second press within two seconds exits
        if (!exitPending) {
            exitPending = true;
            ToastUtil.show(this, R.string.home_exit_again);
            handler.sendEmptyMessageDelayed(17685, 2000L);
            return;
        }
        // Evaluates as (popup shown) or (rate dialog not shown). With the settings popup shown,
        // the app exits without trying the rate dialog. Otherwise a rate dialog that does show
        // consumes this second press, and exitPending stays set until the timer clears it.
        if (settingsPopup != null && settingsPopup.shown || !tryShowRateDialog()) {
            super.onBackPressed();
            return;
        }
    }

    @Override
    public void showTopBanner() {
        if (Util.isOnMainThread()) {
            resetTopBanner();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.resetTopBanner();
                }
            });
        }
    }

    /**
     * Makes the banner visible and shows its first item at offset 0.
     */
    public void resetTopBanner() {
        if (topBanner != null) {
            topBanner.setVisibility(View.VISIBLE);
            topBanner.showItem(0, 0.0F);
        }
    }

    /**
     * Returns true only when it actually showed the dialog. It skips shortcut launches, instances
     * that already showed it, a default-locale country of "ID", and device countries in the
     * blocked set.
     */
    private boolean tryShowRateDialog() {
        DeviceConfig config = DeviceConfig.getInstance(getApplicationContext());
        HashSet<String> set = config.getBlackCountrySet();
        String countryCode = config.getCountryCode();
        Log.d("countrygc", "" + set.contains(countryCode));
        if (!fromShortcut && !rateDialogShown && !Locale.getDefault().getCountry().equalsIgnoreCase("ID") && !set.contains(countryCode)) {
            Log.d("countrygc", set.contains(countryCode) + "ttttttt");
            SharedPreferences sharedPreferences = getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
            // A new app version clears the whole rate preference file, so every count starts over.
            if (appSettings.isNewVersion("likeapp20151130")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();
            }
            // rateCount starts at 1 and doubles each time the dialog shows. Above 2 it returns
            // early for good, so the dialog appears at most twice (at counts 1 and 2) until a new
            // version clears the file.
            int launchCount = sharedPreferences.getInt("launchCountIn7days", 1);
            // Pending shares from AppUsageUtils are added to the stored total, and the sum is
            // written back when the pending count is non-zero.
            int shareCount = sharedPreferences.getInt("shareCount", 0) + AppUsageUtils.getShareCount();
            int rateCount = sharedPreferences.getInt("ratecount", 1);
            if (rateCount > 2) {
                return false;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (AppUsageUtils.getShareCount() != 0) {
                PrefsWriter.put(getApplicationContext(), "likeapp20151130", "shareCount", shareCount);
            }
            Log.d("countrygc", "estimate count=" + launchCount + ", shareCount=" + shareCount);
            // Shows the dialog when launches reach 12 times rateCount or shares reach 4 times
            // rateCount: 12 launches or 4 shares the first time, 24 or 8 the second. It also needs
            // AppUsageUtils to allow it and "likeappOk" to be unset.
            if (!(launchCount < rateCount * 12 && shareCount < rateCount * 4) && AppUsageUtils.canShowRate(this)
                    && !sharedPreferences.getBoolean("likeappOk", false) && !rateDialogShown) {
                AppInitUtils.markRateShown(sharedPreferences);
                RateAppDialog.show(this, false);
                rateDialogShown = true;
                // After the dialog shows, rateCount doubles and both counters restart at zero.
                editor.putInt("ratecount", rateCount * 2);
                editor.putInt("shareCount", 0);
                editor.putInt("launchCountIn7days", 0);
                editor.apply();
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Europe check runs first. When it fires, it turns the permission-guide setting off
        // before needPermissionGuide reads it, so the two dialogs do not both open in one resume.
        // Exceptions while showing either dialog are swallowed.
        if (needEuropePermission()) {
            try {
                showEuropePermissionDialog();
            } catch (Exception e) {}
        }
        if (needPermissionGuide()) {
            DeviceConfig.getInstance(this).setPermissionGuideEnabled(false);
            try {
                showPermissionGuideDialog();
            } catch (Exception e) {}
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventReporter.onEvent(MainActivity.this.getApplicationContext(), "home_display", "setting_homepage",
                        MainActivity.this.appSettings.isHomepageEnabled() ? "on" : "off");
                EventReporter.onEvent(MainActivity.this.getApplicationContext(), "home_clean_button_show");
            }
        });
        // Resets the pull state for a returning screen: updateDrag(0) scrolls the root back and
        // clears dragging.
        paused = false;
        updateDrag(0);
        refreshPending = false;
        pointPanel.refresh();
        // Restarts the monitor that onPause stopped.
        MemoryMonitor.getInstance().start();
    }

    private boolean needPermissionGuide() {
        // Requires a pending permission request, the guide setting on, and Android 6.0 or later,
        // where runtime permissions exist.
        return PermissionUtils.shouldRequestPermission(this) && DeviceConfig.getInstance(this).isPermissionGuideEnabled()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void onUserClick() {
        // Without user info, the login route opens with request code 8, and an OK result re-enters
        // this method from onActivityResult. The "login/a" config is added unless the selected
        // home button item has state "1".
        UserInfo info = LoginManager.getInstance().getUserInfo(this);
        if (info == null) {
            Router.Builder builder = Router.getInstance().build("login");
            if (homeButtons == null || homeButtons.selectedItem == null || !"1".equals(homeButtons.selectedItem.state)) {
                builder.putExtra("config", "login/a");
            }
            builder.exec(this, 8);
            AdTracker.onEvent(getApplicationContext(), "loginpage_from", "from", "homepage");
        } else {
            showUserCenter(info, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a banner impression each time the screen starts with the banner visible.
        if (topBanner != null && topBanner.getVisibility() == View.VISIBLE) {
            AdTracker.onEvent(getApplicationContext(), "home_bk_activity_ex_show", "banner_mode", topBanner.getTopBannerPositionEventStr());
        }
    }

    @Override
    protected void onStop() {
        // Leaves the auto scroll alone when the stop comes from finish.
        if (!finishing && topBanner != null) {
            topBanner.stopAutoScroll();
        }
        if (exitAdManager != null) {
            exitAdManager.stop();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        finishing = true;
        // Stamps the time that reportHomeStartTime reads on the next creation.
        appSettings.putLong("sp_key_homepage_start_time", System.currentTimeMillis());
        super.finish();
    }

    private void initHomeButtons() {
        TraceUtils.begin("doHomeOtherBtnView");
        // Home buttons are set only when the loaded list is non-empty.
        if (serviceButtons != null && serviceButtons.size() > 0) {
            prepareHomeButtons();
            homeButtons.setItemLists(serviceButtons, serviceConfig.getResourceMap());
        }
        TraceUtils.end("doHomeOtherBtnView");
    }

    private void showPermissionGuideDialog() throws Exception {
        // The guide cannot be cancelled, so its only way out is the confirm button, which requests
        // permissions and then closes it.
        Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_permission_guide);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.alter_dialog_confirm))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtils.requestPermissions(MainActivity.this);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean needEuropePermission() {
        // True only when the remote config value is "1" and the local flag is set. It then clears
        // the flag, so it answers true at most once until the flag is set again.
        boolean need = ServiceConfigManager.getInstance().getConfig("ss_mainpage_europe_permission", "0").equalsIgnoreCase("1")
                && AppSettings.getInstance().getFlag("ss_mainpage_europe_permission");
        if (need) {
            AppSettings.getInstance().putBoolean("ss_mainpage_europe_permission", false);
            DeviceConfig.getInstance(this).setPermissionGuideEnabled(false);
        }
        return need;
    }

    private void showEuropePermissionDialog() throws Exception {
        Resources resources = getResources();
        // The read button opens the privacy page in SettingWebActivity and leaves the dialog open.
        // The continue button requests permissions when they are still needed on Android 6.0 or
        // later, then dismisses the dialog.
        Dialog dialog = DialogFactory.createDialog(this, R.style.Theme_dialog,
                resources.getString(R.string.request_permission_show_title_europe),
                resources.getString(R.string.request_permission_show_tips_europe),
                resources.getString(R.string.str_common_continue),
                resources.getString(R.string.str_common_read), null, null);
        dialog.setCancelable(false);
        TextView confirmView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        ((TextView) dialog.findViewById(R.id.alter_dialog_cancel))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String privacyTitle = MainActivity.this.getResources().getString(R.string.about_privacy);
                Router.getInstance().build("SettingWebActivity").putExtra("text", privacyTitle)
                        .putExtra("http", "http://res.example/aboutus/src/policy.html").exec(MainActivity.this);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtils.shouldRequestPermission(MainActivity.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtils.requestPermissions(MainActivity.this);
                }
                dialog.dismiss();
            }
        });
    }

    public void setTouchLocked(boolean locked) {
        touchLocked = locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    // Hands every touch to the pull-down gesture; released past sBaseDistance, the pull opens the camera.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only a page scrolled to its top pulls down.
            sDragLocked = scrollView.getScrollY() > 0;
        }
        // The detector sees every event first, so onScroll can start a pull even over a child view
        // that would take the touch.
        gestureDetector.onTouchEvent(event);
        // On release or cancel during a pull, the pull resets and the event is rewritten to
        // ACTION_CANCEL before children see it, so lifting the finger does not count as a tap.
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Computed before updateDrag(0) zeroes scrollY. With a threshold of 300 px, a pull of
            // 320 opens the camera and 250 does not; ACTION_CANCEL never opens it.
            boolean open = action == MotionEvent.ACTION_UP && -scrollY >= sBaseDistance;
            updateDrag(0);
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(event);
            if (open) {
                onCameraClick();
            }
            return true;
        }
        // While dragging, events stop here; otherwise they take normal dispatch.
        return dragging || super.dispatchTouchEvent(event);
    }

    // Scales the camera logo with the pull distance and scrolls the root view
    private void updateDrag(int offset) {
        // With logoSize at 120 px (40 dp at density 3), offset -60 gives ratio 0.5, a 60 px logo
        // and no margin. Offset -200 caps the ratio at 1 and gives a 120 px logo with top margin
        // (200 - 120) / 2 = 40, so 40 + 120 + 40 fills the 200 px gap.
        this.scrollY = offset;
        logoParams = (RelativeLayout.LayoutParams) this.cameraLogo.getLayoutParams();
        float ratio = Math.abs(offset) / logoSize;
        if (ratio > 1.0F) {
            ratio = 1.0F;
        }
        int topMargin = (int) (ratio == 1.0F ? (Math.abs(offset) - logoSize) / 2.0F : 0.0F);
        logoParams.width = (int) (logoSize * ratio);
        logoParams.height = (int) (logoSize * ratio);
        logoParams.topMargin = topMargin;
        this.cameraLogo.setLayoutParams(logoParams);
        // A negative scrollTo moves the content down by the pull, exposing the logo above it.
        rootView.scrollTo(0, offset);
        // A zero offset ends the pull and gives scrolling back to the page. Any other offset keeps
        // the page from scrolling while the root moves.
        if (this.scrollY == 0) {
            dragging = false;
            toggleDragHint(false);
            scrollView.setCanScroll(true);
        } else {
            dragging = true;
            scrollView.setCanScroll(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the 1655 gallery request with no data closes the home screen.
        if (resultCode == RESULT_OK && 1655 == requestCode && data == null) {
            finish();
        }
        // Return types 4 and 5 reopen the camera, for collage under 4210 and for the new filter
        // shop under 4211. Type 2 opens the camera as if from home. Otherwise, request code 4 with
        // OK opens the filter shop, and request code 71 with a category id picks photos or
        // forwards the result.
        if (data != null) {
            int returnType = data.getIntExtra("shareActivityReturnType", 0);
            if (returnType == 4) {
                Log.v("MainActivity", "RETURN_TYPE_OPEN_COLLAGE");
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("shareActivityReturnType", 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 4210);
            } else {
                // Holds 4211, which is reused below for category 4.
                int filterShopCode = 4211;
                if (returnType == 5) {
                    Log.v("MainActivity", "RETURN_TYPE_NEW_FILTER_SHOP");
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.putExtra("shopNewFilterEn", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 4211);
                } else if (returnType == 2) {
                    appSettings.cameraFromHome = true;
                    Intent intent = new Intent();
                    intent.setClass(this, CameraActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("from_home_to_camera", true);
                    launchActivity(intent);
                } else if (requestCode == 4) {
                    if (resultCode == RESULT_OK) {
                        Intent intent = new Intent(this, CameraActivity.class);
                        intent.putExtra("shopNewFilterEn", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 4211);
                    }
                } else if (requestCode == 71 && resultCode == RESULT_OK && data.hasExtra("packageCategoryId")) {
                    int categoryId = data.getIntExtra("packageCategoryId", -1);
                    // Categories 4 and 16 skip the gallery and relaunch the component carried in
                    // data, with all its extras, under 4211 for 4 and 4100 for 16. A missing
                    // activity is only logged.
                    if (categoryId != 4 && categoryId != 16) {
                        // Category 9 opens a multi-pick gallery with a maximum of 9 and the
                        // caller's limit, which defaults to 9. A non-empty pick becomes a collage
                        // editor intent that carries the original extras; an empty pick yields
                        // null.
                        if (categoryId == 9) {
                            Gallery.build(1).multiChoice()
                                    .multiLimitNumber(data.getIntExtra("the_number_of_collage_limit", 9), 1)
                                    .multiMaxNumber(9).listen(new OnResultListener() {
                                @Override
                                public Intent onResultAttached(Object o) {
                                    return buildCollageIntent((List) o);
                                }

                                public Intent buildCollageIntent(List<PhotoInfo> list) {
                                    if (list != null && !list.isEmpty()) {
                                        ArrayList<PhotoInfo> photos = new ArrayList<>(list);
                                        return Router.getInstance().build("collageedit")
                                                .putParcelableArrayListExtra("key_photos", photos).putExtras(data)
                                                .getIntent(MainActivity.this);
                                    }
                                    return null;
                                }
                            }).exec(this, 4099, GalleryMultiActivityExtend.class);
                        } else {
                            // Any other category opens the single-pick gallery under 4098.
                            pendingSinglePick = true;
                            GalleryLauncher.open(this, appSettings.getGalleryFolder(), 4098, new OnResultListener() {
                                @Override
                                public Intent onResultAttached(Object o) {
                                    return buildEditorIntent((PhotoInfo) o);
                                }

                                public Intent buildEditorIntent(PhotoInfo info) {
                                    Uri uri = Uri.fromFile(new File(info._data));
                                    // Only the first pick after this call uses the category route,
                                    // where category 7 opens the editor with the sticker type.
                                    // Later picks, and other categories, open the plain editor in
                                    // switch mode 0.
                                    if (MainActivity.this.pendingSinglePick) {
                                        MainActivity.this.pendingSinglePick = false;
                                        if (categoryId == 7) {
                                            return Router.getInstance().build("editor")
                                                    .setPackage("photoeditor.filter.camera").setData(uri)
                                                    .putExtra("sticker_type", data.getStringExtra("sticker_type"))
                                                    .putExtra("shareActivityCallFromBrowse", 4)
                                                    .getIntent(MainActivity.this);
                                        }
                                        if (categoryId == 16) {
                                            Router.Builder builder = Router.getInstance().build("makeup").setData(uri)
                                                    .putExtra("path", info._data).putExtra("share_from_activity", 2);
                                            String folderName = data.getStringExtra("makeup_resfolder_name");
                                            if (!TextUtils.isEmpty(folderName)) {
                                                builder.putExtra("makeup_resfolder_name", folderName);
                                            }
                                            return builder.getIntent(MainActivity.this);
                                        }
                                    }
                                    return Router.getInstance().build("editor").setPackage("photoeditor.filter.camera")
                                            .setData(uri).putExtra("extra_switch_mode", 0)
                                            .putExtra("shareActivityCallFromBrowse", 4).getIntent(MainActivity.this);
                                }
                            });
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setComponent(data.getComponent());
                        intent.setPackage("photoeditor.filter.camera");
                        intent.putExtras(data);
                        int code = categoryId != 4 ? 4100 : filterShopCode;
                        try {
                            startActivityForResult(intent, code);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // A successful login under request code 8 reruns onUserClick, which shows the user center
        // once user info is present.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            onUserClick();
        }
        // When the returning screen asked to come back to this class, the stored from-type picks
        // the next screen. from_type is then reset to -1, so the choice fires once.
        if (data != null && data.hasExtra("toback") && getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
            switch (appSettings.getFromType()) {
                case 12:
                    {
                        Intent intent = new Intent(this, EditorActivity.class);
                        if (appSettings.getLastPhotoPath() != null) {
                            intent.setData(Uri.fromFile(new File(appSettings.getLastPhotoPath())));
                        }
                        startActivityForResult(intent, 51);
                        break;
                    }
                case 13:
                    GalleryLauncher.open(this, AppSettings.getInstance().getGalleryFolder(), 41);
                    break;
                case 14:
                    GalleryLauncher.open(this, 61);
                    break;
                case 16:
                    // With the always-finish-activities developer option on, the event opens only
                    // while the developer hint is still enabled, and that first time disables the
                    // hint. Later returns leave the method here, before from_type is reset and
                    // before super.onActivityResult runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
                        if (!DeviceConfig.getInstance(getApplicationContext()).isDeveloperHintEnabled()) {
                            return;
                        }
                        DeviceConfig.getInstance(getApplicationContext()).setDeveloperHintEnabled(false);
                    }
                    homeButtons.openEvent();
                    break;
                case 17:
                    if (homeButtons != null) {
                        homeButtons.openMakeup();
                    }
                    break;
                case 18:
                    if (!TextUtils.isEmpty(appSettings.getLastPhotoPath())) {
                        Router.getInstance().build("bcthomepage").setData(Uri.fromFile(new File(appSettings.getLastPhotoPath())))
                                .exec(this, 4212);
                    }
                    break;
                case 19:
                    {
                        Intent intent = new Intent(this, CameraActivity.class);
                        intent.putExtra("from_home_to_camera", true);
                        launchActivity(intent);
                        break;
                    }
                default:
                    break;
            }
            appSettings.putInt("from_type", -1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerPush() {
        // Skips everything once pushRegistered is set. Otherwise it queries only when
        // canRequestThisTime allows, then sets the flag either way.
        if (!appSettings.pushRegistered) {
            PushRegServer server = new PushRegServer(getApplicationContext());
            if (server.canRequestThisTime()) {
                server.getCountryCode();
                server.getBlackCountrySet();
            }
            appSettings.pushRegistered = true;
        }
    }

    private void checkAppSwitch() {
        // On the first run the key defaults to true, so the stored app switch is reset to off and
        // the key is cleared. The sign request follows canRequestThisTime, and a closeApp answer
        // finishes this screen from the background thread.
        AppRegServer server = new AppRegServer(getApplicationContext());
        if (appSettings.getBoolean("spkey_refush_close_app_key", true)) {
            server.saveAppSwitch(false);
            appSettings.putBoolean("spkey_refush_close_app_key", false);
        }
        if (server.canRequestThisTime()) {
            server.getAppSign();
        }
        if (server.closeApp()) {
            finish();
            return;
        }
    }

    private void prepareLayout() {
        // The service's buttons as last fetched; this screen hears config changes until onDestroy.
        serviceConfig = new ServiceConfig(this);
        serviceButtons = serviceConfig.getResourceMap();
    }

    private void prepareHomeButtons() {}

    @Override
    public void onConfigChanged(String key, String value) {}
}
