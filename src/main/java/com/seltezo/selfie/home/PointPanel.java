/*
 * Shows the signed-in user's point total on the main screen and keeps it in step with the server.
 * refresh reads the current user, and on a new uid it clears the sync flag and the points added
 * locally. syncPoints then shows the stored record, starts one server load per user and re-reports
 * each stored unconfirmed order. Server answers arrive through onWorkLoaded, which sets the total
 * to the server base plus locally added points and saves it. onConsumeResult adds 20 points for
 * each confirmed order.
 */
package com.seltezo.selfie.home;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cam001.stat.StatReporter;
import com.cam001.selfie.R;
import com.cam001.selfie.AppSettings;
import com.seltezo.account.LoginManager;
import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.presenter.PersonalPointWork;
import com.seltezo.point.presenter.PointUserInfo;
import com.seltezo.point.task.AdPointReporter;
import com.seltezo.point.task.WorkLoader;
import com.seltezo.selfie.MainActivity;
import com.seltezo.selfie.widget.AutoVerticalTextView;
import com.cydelor.login.UserInfo;

public class PointPanel implements PointCallbacks.WorkCallback, PointCallbacks.ConsumeCallback {

    private ImageView avatarView;
    private AutoVerticalTextView pointText;
    private View guideView;
    private MainActivity activity;
    private PointListener listener;

    private ImageView avatarImage = null;
    private PointUserInfo pointInfo;
    private UserInfo userInfo;
    /**
     * Last value passed to showPoints, used to skip the text change and animation when the number
     * has not changed.
     */
    private int shownPoints = 0;
    private AppSettings appConfig;
    public WorkLoader syncer;
    private AdPointReporter orderChecker;


    /**
     * Last total reported by the server; onWorkLoaded adds addedIntegral to it.
     */
    private int baseIntegral;
    /**
     * Points from orders confirmed since the current user signed in; reset to 0 when the uid
     * changes.
     */
    private int addedIntegral;
    /**
     * Last record read or loaded; its orderIds decide which orders syncPoints re-reports.
     */
    private PointUserInfo lastPointInfo;

    /**
     * Ensures loadWork runs at most once per signed-in user (refresh resets it when the user
     * changes). Later refreshes only reread the local record and re-report orders.
     */
    private boolean syncStarted = false;

    public interface PointListener {
        void onHeadClick();

        void bindAvatar(ImageView view);

        void onPointsChanged();
    }

    public PointPanel(MainActivity activity, PointListener listener) {
        this.activity = activity;

        this.appConfig = AppSettings.getInstance();
        this.listener = listener;
        initViews();

        // Both workers call back into this panel, so they are created after the views their
        // callbacks update.
        syncer = new WorkLoader(this);
        orderChecker = new AdPointReporter(this);
    }

    @SuppressLint("RestrictedApi")
    private void initViews() {
        avatarImage = (ImageView) activity.findViewById(R.id.iv_mainact_personalcenter);
        RelativeLayout guideMask = (RelativeLayout) activity.findViewById(R.id.layout_top_user_guide_mask);
        guideMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.onEvent(activity.getApplicationContext(), "home_personal_head_btn_click");
                if (listener != null) listener.onHeadClick();
            }
        });

        avatarView = (ImageView) activity.findViewById(R.id.iv_mainact_personalcenter);

        pointText = activity.findViewById(R.id.tv_point_show);
        pointText.setText("0");
    }

    public boolean isGuideShowing() {
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }

    public boolean canShowGuide() {
        return false;
    }

    private void showPoints(int numPoints) {
        // For example, 12000 shows "9999+" without the rolling animation; 50 after 40 rolls and
        // shows "50"; 50 again leaves the text alone. shownPoints is updated in every case.
        if (numPoints > 9999) {
            pointText.setText("9999+");
        } else if (shownPoints != numPoints) {
            pointText.next();
            pointText.setText("" + numPoints);
        }
        shownPoints = numPoints;
    }

    public void refresh() {
        if (isGuideShowing()) {
            activity.setHasTopBanner(true);
        }

        if (listener != null) listener.bindAvatar(avatarImage);

        UserInfo lastUser = userInfo;
        userInfo = LoginManager.getInstance().getUserInfo(activity);
        // Signed out, the display drops to 0 and no sync runs; since userInfo becomes null, the
        // next sign-in counts as a new user.
        if (userInfo == null) {
            showPoints(0);
        } else {
            // TextUtils.equals also handles a null uid on either side.
            if (lastUser == null || !TextUtils.equals(lastUser.uid, userInfo.uid)) {
                // A new sign-in: its server points are loaded, and the last user's are not kept.
                syncStarted = false;
                addedIntegral = 0;
                lastPointInfo = null;
            }
            syncPoints();
        }
    }

    /**
     * 读取本地积分并与服务端同步
     */
    private void syncPoints() {
        pointInfo = PointApi.getInstance().getPointUser(activity, userInfo);
        // If no local record exists, the display keeps its current value until the server answers.
        if (pointInfo != null) {
            lastPointInfo = pointInfo;

            showPoints(pointInfo.integralNum);
        }
        // 有用户才进行网络请求与数据同步
        if (userInfo != null) {
            if (!syncStarted) {
                syncStarted = true;
                syncer.loadWork(userInfo.uid, userInfo.token);
            }

            // 针对存留本地的未验证的积分进行验证反馈
            if (lastPointInfo != null && lastPointInfo.orderIds.size() > 0) {
                for (int i = 0; i < lastPointInfo.orderIds.size(); ++i) {
                    String orderId = lastPointInfo.orderIds.get(i);
                    orderChecker.reportAd(orderId, userInfo.uid, userInfo.token);
                }
            }
        }
        if (appConfig.hasAdRemain() && listener != null)
            listener.onPointsChanged();
    }

    @Override
    public void onWorkLoaded(PersonalPointWork work) {
        // An empty record is created so the server total can be stored even when no local one
        // existed.
        if (pointInfo == null) {
            pointInfo = new PointUserInfo();
        }

        if (work != null) {
            // Any remaining ad-free hours switch ad removal on, and zero switches it off.
            boolean hasAdRemain = work.adRemainHour > 0;

            appConfig.setRemoveAd(hasAdRemain);
            if (hasAdRemain && listener != null) {
                listener.onPointsChanged();
            }

            baseIntegral = work.integralNum;
            // For example, a server total of 100 with two orders confirmed since sign-in gives 100
            // + 40 = 140.
            this.pointInfo.integralNum = baseIntegral + addedIntegral;

            PointApi.getInstance().savePointUser(activity, pointInfo, userInfo);

            Log.e("PointManager", "integralNum:" + pointInfo.integralNum);
            Log.e("PointManager", "adRemainHour:" + work.adRemainHour);
        }

        lastPointInfo = pointInfo;

        showPoints(pointInfo.integralNum);
    }


    /**
     * 对本地订单验证结束后，进行缓存数据对齐
     */
    @Override
    public void onConsumeResult(boolean result, String orderId, int errCode) {
        // No record to align: the answer is for an order of a user who is no longer signed in.
        if (pointInfo == null) {
            return;
        }

        if (result) {
            // Removal is by value, dropping the confirmed order id from the list.
            pointInfo.orderIds.remove(orderId);

            // Each confirmed order adds 20 points to the stored total and shows it. The record is
            // saved whether or not the result succeeded.
            addedIntegral += 20;
            this.pointInfo.integralNum += 20;
            showPoints(pointInfo.integralNum);
        }

        PointApi.getInstance().savePointUser(activity, pointInfo, userInfo);
    }

    @Override
    public void onFinish() {

    }

}
