/*
 * Wires the main screen's grid of eight feature buttons and routes their taps to the screens they
 * open. The constructor finds the eight cells and sizes each button to a quarter of the screen
 * width less the side margins. It then binds the first four cells to edit, cutout, makeup and
 * collage and gives each its image, label and click listener. Edit, makeup and collage taps pass a
 * numeric code to openFeature, which switches to an opener that starts an activity, a photo picker
 * or a route and logs an event. Cutout starts its own picker directly.
 */
package com.seltezo.selfie.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.cam001.stat.EventLogger;
import com.cam001.stat.EventTracker;
import com.cam001.stat.EventParamTracker;
import com.cam001.stat.StatAgent;
import com.cam001.stat.EventMapTracker;
import com.cam001.stat.StatLogger;
import com.cam001.util.AppInitUtils;
import com.cam001.gallery.OnResultListener;
import com.cam001.gallery.data.PhotoInfo;
import com.cam001.selfie.R;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.route.Router;
import com.seltezo.event.EventActivity;
import com.seltezo.gallery.GalleryLauncher;
import com.seltezo.selfie.MainActivity;
import com.seltezo.selfie.share.ShareHelper;
import com.seltezo.selfie.editor.advance.CutActivity;
import com.seltezo.selfie.home.widget.HomeBtnItem;
import com.seltezo.selfie.makeup.MKCameraActivity;
import com.seltezo.shop.ShopHomeActivity;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.service.button.ServiceButtonItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面按钮控制类
 */
public class HomeButtons {

    private MainActivity activity = null;
    // 按钮区域的根布局
    private View pageView = null;
    private List<ServiceButtonItem> serviceItems = null;

    // 按钮显示区的8个格子
    private RelativeLayout[] itemLayouts = new RelativeLayout[8];
    private HomeBtnItem[] itemButtons = new HomeBtnItem[8];
    /**
     * Resource ids for the cells, row by row with four per row. initViews reads layoutIds[i] using
     * the length of buttonIds, so both arrays need the same length, and it must not exceed 8, the
     * size of itemLayouts and itemButtons.
     */
    private int[] layoutIds = {R.id.item_one_line_one_rl, R.id.item_one_line_two_rl, R.id.item_one_line_three_rl,
            R.id.item_one_line_four_rl, R.id.item_two_line_one_rl, R.id.item_two_line_two_rl,
            R.id.item_two_line_three_rl, R.id.item_two_line_four_rl};
    private int[] buttonIds = {R.id.item_one_line_one, R.id.item_one_line_two, R.id.item_one_line_three,
            R.id.item_one_line_four, R.id.item_two_line_one, R.id.item_two_line_two, R.id.item_two_line_three,
            R.id.item_two_line_four};

    private String emptyText = "";

    private String pendingString = null;
    private int pendingCode = 0;

    /**
     * openRecommend treats any value containing the market details prefix as a store page, and
     * openMarket parses this exact string as the Uri to view.
     */
    private String recommendUrl = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dintrohomeicon2";
    /**
     * Checked for installation before choosing between launching the app and opening its store
     * page.
     */
    private String recommendPackage = "com.cydelor.justshot";
    
    /**
     * Handles to the grid cells chosen in bindButtons; each is null before that and after
     * resetButtons, which is why setupButtons checks each one. extraBtn is cleared but never bound
     * here.
     */
    public HomeBtnItem editBtn;
    public HomeBtnItem makeupBtn;
    public HomeBtnItem collageBtn;
    public HomeBtnItem extraBtn;
    public HomeBtnItem cutoutBtn;

    /**
     * Read by openFeature for code 4246 as the text to share, so it must be set before that code
     * is used.
     */
    public ServiceButtonItem selectedItem = null;
    private ServiceButtonItem cachedItem = null;
    
    // 商城是否有新功能
    private boolean shopHasNew = false;

    /**
     * Views are looked up during construction, so the activity's content view must already be set.
     */
    public HomeButtons(MainActivity activity) {
        this.activity = activity;

        initViews();
    }

    /**
     * 初始化按钮区的UI
     */
    private void initViews() {
        pageView = activity.findViewById(R.id.view_page);

        // Assuming dp2px scales by density, at density 3 the sum is 20 dp → 60 px twice plus 10 dp
        // → 30 px twice, so 180 px; a 1080 px screen then gives (1080 − 180) / 4 = 225 px per
        // button.
        int space = ScreenUtils.dp2px(activity, 20.0F) * 2 + ScreenUtils.dp2px(activity, 10.0F) * 2;
        int itemWidth = (AppSettings.getInstance().screenWidth - space) / 4;
        for (int i = 0; i < buttonIds.length; i++) {
            itemLayouts[i] = (RelativeLayout) activity.findViewById(layoutIds[i]);

            // Every id must exist in the current layout, or the width assignment on the next line
            // throws.
            itemButtons[i] = (HomeBtnItem) activity.findViewById(buttonIds[i]);
            itemButtons[i].getLayoutParams().width = itemWidth;
        }
        bindButtons();
    }

    /**
     * 按钮的style进行绑定，以及位置固定。
     */
    private void bindButtons() {
        // Clearing first means a rebind starts with no stale handles and pendingCode back at 0.
        resetButtons();

        // Positions are 1-based, so cell index 0 gets position 1; cells 4 to 7 are looked up and
        // sized but not bound.
        editBtn = itemButtons[0];
        editBtn.position = 1;
        cutoutBtn = itemButtons[1];
        cutoutBtn.position = 2;
        makeupBtn = itemButtons[2];
        makeupBtn.position = 3;
        collageBtn = itemButtons[3];
        collageBtn.position = 4;

        // Runs after the assignments because setupButtons skips any handle that is still null.
        setupButtons();
    }

    /**
     * 重置按钮
     */
    private void resetButtons() {
        editBtn = null;
        makeupBtn = null;
        collageBtn = null;
        cutoutBtn = null;
        extraBtn = null;
        pendingCode = 0;
    }
    
    /**
     * 设置所有按钮：照片编辑，Cutout，Collage，Makeup
     */
    private void setupButtons() {
        // 照片编辑
        if (editBtn != null) {
            // The badge shows until the flag is stored as true, which happens on the first tap
            // below.
            if (!AppSettings.getInstance().getBoolean("sp_key_editor_switchNew", false)) {
                editBtn.getNewImage().setImageResource(R.drawable.home_new_icon);
                editBtn.getNewImage().setVisibility(View.VISIBLE);
            }

            editBtn.setImage(R.drawable.btn_item_red, R.drawable.icon_home_page_edit);
            editBtn.setText(R.string.mainact_str_edit);
            editBtn.setClickListener(new HomeBtnItem.ClickListener() {

                @Override
                public void onClick() {
                    // The first tap stores the flag and hides the badge, so later setups no longer
                    // show it.
                    if (!AppSettings.getInstance().getBoolean("sp_key_editor_switchNew", false)) {
                        AppSettings.getInstance().putBoolean("sp_key_editor_switchNew", true);
                        editBtn.getNewImage().setVisibility(View.GONE);
                    }

                    openFeature(41);
                }
            });
        }

        // Makeup
        if (makeupBtn != null) {
            makeupBtn.setImage(R.drawable.btn_item_green, R.drawable.icon_home_page_makeup);
            makeupBtn.setText(R.string.makeup_name);
            makeupBtn.setClickListener(new HomeBtnItem.ClickListener() {
                @Override
                public void onClick() {
                    openFeature(4212);
                }
            });
        }
        
        // Collage
        if (collageBtn != null) {
            collageBtn.setImage(R.drawable.btn_item_pink, R.drawable.icon_home_page_collage);
            collageBtn.setText(R.string.home_btn_collage);
            // Collage and cutout hide the badge outright instead of tracking a first-tap flag.
            collageBtn.getNewImage().setVisibility(View.GONE);
            collageBtn.setClickListener(new HomeBtnItem.ClickListener() {
                @Override
                public void onClick() {
                    openFeature(61);
                }
            });
        }

        // Cutout
        if (cutoutBtn != null) {
            cutoutBtn.setImage(R.drawable.btn_item_yellow, R.drawable.icon_home_page_cut);
            cutoutBtn.setText(R.string.home_btn_cutout);
            cutoutBtn.getNewImage().setVisibility(View.GONE);
            cutoutBtn.setClickListener(new HomeBtnItem.ClickListener() {
                @Override
                public void onClick() {
                    // Uses request code 41, the same as the edit picker; the chosen photo opens in
                    // CutActivity instead of the editor.
                    GalleryLauncher.pickPhotoWithType(activity,
                            activity.photoSource.getSource(), 41,
                            new OnResultListener() {
                                @Override
                                public Intent onResultAttached(Object data) { return buildIntent((PhotoInfo) data); }

                                public Intent buildIntent(PhotoInfo photo) {
                                    // The photo's _data field is read as a file path and turned
                                    // into a file Uri.
                                    Uri uri = Uri.fromFile(new File(photo._data));
                                    Intent intent = new Intent(activity, CutActivity.class);
                                    intent.setData(uri);
                                    intent.putExtra("shareActivityCallFromBrowse", 4);

                                    return intent;
                                }
                            }, 1
                    );
                }
            });
        }
    }

    /**
     * 按钮点击后的跳转
     * @param style
     */
    public void openFeature(int style) {
        // Only this flag write checks activity for null; every case below dereferences it.
        if (activity != null)
            activity.isSettingOpened = true;

        // Codes that match nothing fall to default and only set the flag. Several codes equal the
        // request codes their openers pass on, such as 71 for the shop, 4212 for makeup and 61 for
        // collage.
        switch (style) {
            case 41:
                openEdit();
                break;

            case 61:
                openCollage();
                break;

            case 4212:
                openMakeup();
                break;

            case 81:
                openRecommend();
                break;

            case 4245:
                openVote();
                break;

            case 71:
                openShop();
                break;

            case 4244:
                // The class name is given as a bare string; if no activity matches it, the
                // exception is logged and nothing opens.
                if (!activity.isFinishing()) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "HomePageActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 4246:
                ShareHelper.share(activity, null, selectedItem.content, "homepage_socialother");
                break;
            default:
                break;
        }
    }

    private void openVote() {
        StatLogger.onEvent(activity, "home_social_button_click");
        Router.getInstance().build("challenge/vote/homepage").exec(activity);
    }

    /**
     * 打开推荐的应用，未安装时跳转应用市场
     */
    private void openRecommend() {
        // With an empty url the method does nothing, not even log the event.
        if (!TextUtils.isEmpty(recommendUrl)) {
            HashMap<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("recommendName", recommendUrl);

            if (recommendUrl.contains("market://details?id=")) {
                if (!TextUtils.isEmpty(recommendPackage)) {
                    // With the fields as set, the url equals this literal, so this branch is taken
                    // and the app opens only if it is installed.
                    if (recommendUrl.equals("market://details?id=com.cydelor.justshot&referrer=utm_source%3Dintrohomeicon2")) {
                        if (AppInitUtils.isAppInstalled(activity, "com.cydelor.justshot")) {
                            // 打开
                            eventParams.put("open", "SweetSelfiePro");
                            Intent mLaunchIntent = activity.getPackageManager().
                                    getLaunchIntentForPackage("com.cydelor.justshot");
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher entry; then nothing is started.
                            if (null != mLaunchIntent) {
                                mLaunchIntent.setAction(Intent.ACTION_MAIN);
                                mLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // setFlags replaces any flags the launch intent already had.
                                mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                try {
                                    activity.startActivity(mLaunchIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if (AppInitUtils.isAppInstalled(activity, recommendPackage)) {
                            // 打开
                            eventParams.put("open", "SweetSelfiePro");
                            Intent mLaunchIntent = activity.getPackageManager().
                                    getLaunchIntentForPackage(recommendPackage);
                            if (null != mLaunchIntent) {
                                mLaunchIntent.setAction(Intent.ACTION_MAIN);
                                mLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                try {
                                    activity.startActivity(mLaunchIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // 打开market
                            eventParams.put("open", "Market");
                            openMarket();
                        }
                    }
                } else {
                    //打开market
                    eventParams.put("open", "Market");
                    openMarket();
                }
            } else {
                // A url without the market prefix is still opened through openMarket, and the
                // event then carries no open parameter.
                openMarket();
            }

            // Sent after every branch; the open parameter is present only where a branch set it.
            EventMapTracker.onEvent(activity.getApplicationContext(), "home_recommend_button_click", eventParams);
        }
    }

    private void openMarket() {
        Uri uri = Uri.parse(recommendUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the store app's package sends the market link straight to it; if that app is
        // absent, the system resolves the intent.
        if (AppInitUtils.isAppInstalled(activity, "com.android.vending"))
            intent.setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openShop() {
        Intent intent = new Intent(activity, ShopHomeActivity.class);
        // Request code 71 matches the code openFeature uses for the shop.
        activity.startActivityForResult(intent, 71);
        StatAgent.onEvent(activity, "home_shopButton_click");

        // 点击后即认为消息显示了。
        if (shopHasNew) {
            // The new-item flag is cleared and the shown state is persisted on the first shop tap,
            // so the badge counts as seen.
            shopHasNew = false;
            // 标记已点击并刷新
            AppSettings.getInstance().putBoolean("sp_key_shop_new_res_tag_hasshow", true);
            clearShopNew();
        }
    }

    public void openEvent() {
        Intent intent = new Intent(activity, EventActivity.class);
        // Request code 233 lets the activity tell this result apart from the other openers'.
        activity.startActivityForResult(intent, 233);
    }

    private void openCollage() {
        GalleryLauncher.pickCollagePhotos(activity, 61);
        EventTracker.onEvent(AppSettings.getInstance().appContext, "home_collage_click");
    }

    public void openMakeup() {
        Intent intent = new Intent(activity, MKCameraActivity.class);
        activity.startActivityForResult(intent, 4212);
        EventParamTracker.onEvent(activity.getApplicationContext(), "home_makeup_click", "is_enter_makeup", "enter");
    }

    private void openEdit() {
        GalleryLauncher.pickPhoto(activity, activity.photoSource.getSource(), 41, editorPick(activity));
        EventLogger.onEvent(AppSettings.getInstance().appContext, "home_edit_click");
    }

    /** The Edit button's pick, also the launcher shortcut's: the photo opens in the editor. */
    public static OnResultListener editorPick(final Activity activity) {
        // Each call returns a new listener, and the router builds the editor intent with the
        // photo's file Uri, mode 0 and the same extra value 4 that cutout uses.
        return new OnResultListener() {
            @Override
            public Intent onResultAttached(Object data) { return buildIntent((PhotoInfo) data); }

            public Intent buildIntent(PhotoInfo photo) {
                Uri uri = Uri.fromFile(new File(photo._data));
                return Router.getInstance().build("editor").setData(uri).putExtra("extra_switch_mode", 0)
                        .putExtra("shareActivityCallFromBrowse", 4).getIntent(activity);
            }
        };
    }

    /**
     * 清除商城是否有新标记
     */
    private void clearShopNew() {

    }

    public void setItemLists(List<ServiceButtonItem> buttons, ArrayList<ServiceButtonItem> resources) {

    }

    public void refresh() {

    }
}
