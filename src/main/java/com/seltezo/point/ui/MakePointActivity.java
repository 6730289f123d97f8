/*
 * Screen where the user earns points: it shows the point balance and a count of earned rounds out
 * of seven, and reports ad orders to the server. On resume it reads the stored balance and, once
 * per load, asks WorkLoader for the server balance and AdPointReporter to re-send stored failed
 * orders. Each consume result except code 4005 adds 20 points locally and counts one round, while
 * 4005 sets the count to the cap of seven. onWorkLoaded then sets the balance to the server base
 * plus these local additions. A token failure sends the user to login with request code 8, after
 * which loading runs again.
 */
package com.seltezo.point.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam001.analytics.ParamEventTracker;
import com.cam001.util.ToastUtil;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.route.Activity;
import com.cam001.selfie.route.Router;
import com.seltezo.account.LoginManager;
import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.presenter.PersonalPointWork;
import com.seltezo.point.presenter.PointUserInfo;
import com.seltezo.point.task.AdPointReporter;
import com.seltezo.point.task.WorkLoader;
import com.seltezo.selfie.widget.AutoVerticalTextView;
import com.cydelor.login.UserInfo;

@Activity(path = "makePoint")
public class MakePointActivity extends BaseActivity implements View.OnClickListener, PointCallbacks.WorkCallback, PointCallbacks.ConsumeCallback {

    private WorkLoader pointPresenter;
    private UserInfo userInfo;
    private PointUserInfo pointInfo;
    private AdPointReporter orderPresenter;
    private PointUserInfo pendingPointInfo;
    /**
     * Lets loadPendingOrders run once per screen instance; only a successful login result sets it
     * again.
     */
    private boolean needLoad = true;
    private AutoVerticalTextView pointText;
    private TextView timeText;
    /**
     * Rounds made so far, shown as makeTimes/7; onClick treats 7 as the cap.
     */
    private int makeTimes;
    private int basePoints;
    /**
     * Points added locally since this screen opened, 20 for each consume result other than 4005,
     * kept so a later server base can be combined with them.
     */
    private int addedPoints;
    private boolean fromLessPoint = false;
    /**
     * Value last put on pointText; -1 means nothing is shown yet, so the first onResume sets the
     * text directly without animating.
     */
    private int shownPoints = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_make_activity);

        pointText = (AutoVerticalTextView) findViewById(R.id.title_point_show_txt);
        userInfo = LoginManager.getInstance().getUserInfo(this);
        makeTimes = PointApi.getInstance().getMakeTimes(this, userInfo);
        timeText = (TextView) findViewById(R.id.time_player_txt);
        // Shown as a fraction of seven, e.g. 3 rounds gives "3/7".
        timeText.setText(makeTimes + "/7");

        findViewById(R.id.make_point_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.make_point_list_icon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MakePointActivity.this, PointListActivity.class));
            }
        });
        // The list icon's drawable must be an AnimationDrawable for this cast and start to work.
        AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
        animation.start();

        pointPresenter = new WorkLoader(this);
        orderPresenter = new AdPointReporter(this);
        userInfo = LoginManager.getInstance().getUserInfo(this);

        findViewById(R.id.make_btn_txt).setOnClickListener(this);
        findViewById(R.id.play_video_make_point).setOnClickListener(this);

        // True when opened from the exchange screen's not-enough-points dialog; only used to tag
        // the click event.
        fromLessPoint = getIntent().getBooleanExtra("from_less_point", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume, so a balance saved by another screen, such as a spend on the
        // exchange screen, shows here.
        pointInfo = PointApi.getInstance().getPointUser(this, userInfo);
        loadPendingOrders();

        if (pointInfo != null) {
            // The first display sets the text directly; later ones go through updatePoints, which
            // animates only when the value changes.
            if (shownPoints == -1) {
                shownPoints = pointInfo.integralNum;
                pointText.setText(""+shownPoints);
            } else {
                updatePoints(pointInfo.integralNum);
            }
        } else {
            pointText.setText("0");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConsumeResult(boolean success, String orderId, int retcode) {
        // A result can arrive before any stored balance exists, so it starts from an empty record.
        if (pointInfo == null) {
            pointInfo = new PointUserInfo();
        }

        // Failed orders other than 4005 are stored, once, so loadPendingOrders can report them
        // again later.
        if (!success && retcode != 4005 && !pointInfo.orderIds.contains(orderId))
            pointInfo.orderIds.add(orderId);

        // 4005 sets the count to the cap of 7 and adds no points.
        if (retcode == 4005) {
            makeTimes = 7;
            ToastUtil.showShortToast(this, R.string.txt_point_max_make_times);
        } else {
            makeTimes += 1;
            addedPoints += 20;
            // The stored balance grows by 20; once the server base is loaded it is the base plus
            // local additions, e.g. base 100 after two results gives 140.
            pointInfo.integralNum += 20;

            // A successful report clears its id in case an earlier failure stored it.
            if (success) {
                try {
                    pointInfo.orderIds.remove(orderId);
                } catch (Exception e) {
                }
            }
        }

        Log.e("PointManager", "orderId:" + orderId + "====" + success + "====" + retcode);
        timeText.setText(makeTimes + "/7");
        updatePoints(pointInfo.integralNum);
        // Both values are persisted so onResume and other screens read them.
        PointApi.getInstance().savePointUser(this, pointInfo, userInfo);
        PointApi.getInstance().saveMakeTimes(this, makeTimes, userInfo);
    }

    /**
     * Advances the vertical text only when the value changed, then records it as shown; e.g. shown
     * 100 and new 120 animates to 120, while 120 again only updates shownPoints.
     */
    private void updatePoints(int newPoints) {
        if (shownPoints != newPoints) {
            pointText.next();
            pointText.setText(""+newPoints);
        }

        shownPoints = newPoints;
    }

    /**
     * Called on an invalid token: it asks the user to log in, with request code 8, which
     * onActivityResult handles.
     */
    @Override
    public void onFinish() {
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
        Router.getInstance().build("login").putExtra("config", "login/a").exec(this, 8);
    }

    /**
     * Starts the server balance load when logged in and re-reports each stored order id; answers
     * come back through onWorkLoaded and onConsumeResult.
     */
    private void loadPendingOrders() {
        if (! needLoad)
            return;

        if (userInfo != null) {
            pointPresenter.loadWork(userInfo.uid, userInfo.token);
        }

        if (pointInfo != null && pointInfo.orderIds.size() > 0) {
            pendingPointInfo = pointInfo;
            for (int i = 0; i < pendingPointInfo.orderIds.size(); ++i)
                orderPresenter.reportAd(pendingPointInfo.orderIds.get(i), userInfo.uid, userInfo.token);
        }

        // Cleared even when userInfo is null, so nothing is retried until a login result sets the
        // flag again.
        needLoad = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // After login the user is reloaded and the pending load runs again.
            if (requestCode == 8) {
                userInfo = LoginManager.getInstance().getUserInfo(this);
                needLoad = true;
                loadPendingOrders();
            }
        }
    }

    @Override
    public void onWorkLoaded(PersonalPointWork result) {
        if (pointInfo == null) {
            pointInfo = new PointUserInfo();
        }

        if (result != null) {
            // Remaining ad hours above zero turn ad removal on; zero or less turns it off.
            boolean remove = result.adRemainHour > 0;
            appSettings.setRemoveAd(remove);

            basePoints = result.integralNum;
            // E.g. a base of 60 with 20 added on this screen gives 80, so local gains made before
            // the load are not lost.
            pointInfo.integralNum = basePoints + addedPoints;
            PointApi.getInstance().savePointUser(this, pointInfo, userInfo);
            Log.e("PointManager", "integralNum:" + pointInfo.integralNum);
            Log.e("PointManager", "adRemainHour:" + result.adRemainHour);
        }

        // Runs even for a null result, so the shown text matches pointInfo.
        updatePoints(pointInfo.integralNum);
    }

    @Override
    public void onClick(View v) {
        // Both the text button and the video view take the same path; nothing happens while logged
        // out.
        if (v.getId() == R.id.make_btn_txt || v.getId() == R.id.play_video_make_point) {
            if (userInfo == null)
                return;

            // Below the cap only the click is tracked, tagged by how the screen was opened.
            if (makeTimes < 7) {
                ParamEventTracker.onEvent(this, "point_makepage_video_click", "type", fromLessPoint ? "lesspointdlg" : "normal");
            } else {
                ToastUtil.showShortToast(this, R.string.txt_point_max_make_times);
            }
        }
    }
}
