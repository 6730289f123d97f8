/*
 * Detail screen for one exchange item. It shows the card with the day count and price passed as
 * intent extras by the list screen and lets the user spend points on it. A click checks the
 * ad-free flag, then compares the stored balance with the price: enough points start
 * PointConsumer, while too few open a dialog that can send the user to the earning screen. On a
 * successful result the price is taken off the stored balance, the balance is saved through
 * PointApi, and ad removal is switched on and broadcast locally. Token failures route to login
 * with request code 8.
 */
package com.seltezo.point.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.analytics.ParamEventTracker;
import com.cam001.util.ToastUtil;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.dialog.DialogFactory;
import com.cam001.selfie.route.Router;
import com.seltezo.account.LoginManager;
import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.presenter.PointUserInfo;
import com.seltezo.point.task.PointConsumer;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.login.UserInfo;

public class PointExchangeActiivty extends BaseActivity implements PointCallbacks.ResultCallback {

    private PointConsumer exchangePresenter;
    private PointListCardItemView cardItemView;
    private TextView exchangeButton;
    /**
     * -1 means no item id was passed; the click then does nothing.
     */
    private int productId = -1;
    private UserInfo userInfo;
    private PointUserInfo pointInfo;
    /**
     * Price of the item in points; 0 when the extra is missing.
     */
    private int requiredPoints;
    private Dialog lessPointDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_card_item_activity);
        exchangePresenter = new PointConsumer(this);
        userInfo = LoginManager.getInstance().getUserInfo(this);
        pointInfo = PointApi.getInstance().getPointUser(this, userInfo);
        // Makes sure a stored record exists, so the click check and onResult always have one.
        if (pointInfo == null) {
            pointInfo = new PointUserInfo();
            PointApi.getInstance().savePointUser(this, pointInfo, userInfo);
        }

        findViewById(R.id.card_item_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        cardItemView = (PointListCardItemView) findViewById(R.id.card_item_view);
        exchangeButton = (TextView)findViewById(R.id.exchange_btn_txt);
        Intent intent = getIntent();
        productId = intent.getIntExtra("detail_point_shop_id", -1);

        String colorString = getIntent().getStringExtra("detail_card_view_color");
        // The card takes any colour name; only the four "_big" names also restyle the button,
        // others leave its default background.
        if (!TextUtils.isEmpty(colorString)) {

            cardItemView.setBackgroundColor(colorString);
            switch (colorString) {
                case "blue_big":
                    exchangeButton.setBackgroundResource(R.drawable.point_card_item_blue_selector);
                    break;
                case "green_big":
                    exchangeButton.setBackgroundResource(R.drawable.point_card_item_green_selector);
                    break;
                case "red_big":
                    exchangeButton.setBackgroundResource(R.drawable.point_card_item_red_selector);
                    break;
                case "yellow_big":
                    exchangeButton.setBackgroundResource(R.drawable.point_card_item_yellow_selector);
                    break;
            }
        }

        String dayName = getIntent().getStringExtra("detail_point_name");
        requiredPoints = getIntent().getIntExtra("detail_point_integral_num", 0);

        // Without a day name the card texts and the instruction line keep their layout defaults.
        if (! TextUtils.isEmpty(dayName)) {
            cardItemView.setName(dayName, "" + requiredPoints);
            TextView itemDesc = (TextView)findViewById(R.id.product_instructions_item_1);
            itemDesc.setText(String.format(getResources().getString(R.string.txt_point_card_instruction_1), dayName));
        }

        // Available width is the screen width minus four 15dp margins; under 600 px the image
        // keeps a 2.1818182 width-to-height ratio, e.g. 400 px wide gives 183 px high.
        int imageViewWidth = getWindowManager().getDefaultDisplay().getWidth() - ScreenUtils.dp2px(this, 15.0F) * 4;
        if (imageViewWidth < 600) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageViewWidth,
                    (int)(imageViewWidth / 2.1818182F));
            cardItemView.cardColorImage.setLayoutParams(rlp);
        }

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users already marked ad-free by this setting are told so and nothing is spent.
                if (appSettings.getBoolean("sp_key_vip_ads", false)) {
                    ToastUtil.showShortToast(PointExchangeActiivty.this, R.string.setting_pay_for_ad_payed);
                    return;
                }

                // Needs a record, a logged-in user and a valid item id; otherwise the click is
                // ignored.
                if (pointInfo != null && userInfo != null && productId != -1) {
                    // Local check only, e.g. balance 150 and price 120 starts the spend, balance
                    // 100 shows the dialog; the spend's answer arrives in onResult.
                    if (pointInfo.integralNum >= requiredPoints) {
                        exchangePresenter.consumePoints(userInfo.uid, userInfo.token, productId);
                        ParamEventTracker.onEvent(PointExchangeActiivty.this, "point_custompage_item_custombtn_click", "productid", "" + productId);
                    } else {
                        ParamEventTracker.onEvent(PointExchangeActiivty.this, "point_custompage_lesspointdlg", "action", "show");

                        lessPointDialog = DialogFactory.showConfirmDialog(PointExchangeActiivty.this,
                                getString(R.string.txt_point_not_enough),
                                getString(R.string.txt_point_dialog_btn_ok),
                                getString(R.string.txt_point_dialog_btn_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog(lessPointDialog);
                                        // RESULT_OK tells PointListActivity, which opened this
                                        // screen with request code 1, to close as well.
                                        setResult(RESULT_OK);
                                        ParamEventTracker.onEvent(PointExchangeActiivty.this, "point_custompage_lesspointdlg", "action", "watchvideo");
                                        Intent i = new Intent(PointExchangeActiivty.this, MakePointActivity.class);
                                        i.putExtra("from_less_point", true);
                                        // If a MakePointActivity is already in the task, the
                                        // screens above it are closed.
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        closeActivity();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog(lessPointDialog);
                                        ParamEventTracker.onEvent(PointExchangeActiivty.this, "point_custompage_lesspointdlg", "action", "cancel");
                                    }
                                }
                                );
                    }
                }
            }});
    }

    /**
     * Dismisses only a showing dialog whose activity is still alive: API 17 and later check
     * isDestroyed, older versions check isFinishing and catch and print errors from dismiss.
     */
    private void dismissDialog(Dialog dlg) {
        if (dlg == null || ! dlg.isShowing())
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (! isDestroyed())
                dlg.dismiss();
        } else {
            if (! isFinishing()) {
                try {
                    dlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            ToastUtil.showShortToast(PointExchangeActiivty.this, R.string.txt_point_exchange_success);
            // Only the local copy is lowered, e.g. 150 with price 120 leaves 30, and it is saved
            // so other screens read it.
            pointInfo.integralNum -= requiredPoints;
            PointApi.getInstance().savePointUser(this, pointInfo, userInfo);
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
            // The action is the package name plus a fixed suffix, and LocalBroadcastManager
            // delivers it only to receivers inside this app.
            Intent intent = new Intent(getPackageName() + ".pay.for.ad.success");
            bm.sendBroadcast(intent);
            AppSettings.getInstance().setRemoveAd(true);
        } else {
            ToastUtil.showShortToast(PointExchangeActiivty.this, R.string.common_network_error);
        }
    }

    @Override
    public void onFinish() {
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
        Router.getInstance().build("login").putExtra("config", "login/a").exec(this, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // After login only the user is refreshed; the user taps again to spend.
            if (requestCode == 8) {
                userInfo = LoginManager.getInstance().getUserInfo(this);
            }
        }
    }
}
