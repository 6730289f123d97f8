/*
 * Shows the exchange items in a two-column grid, first from the last saved list and then from the
 * server list when ResourceListLoader returns a non-empty one, which is saved too. With no saved
 * list it shows four zero placeholders, whose clicks only toast a network error. A click on a real
 * item opens PointExchangeActiivty with the item's id, day count, price and card colour. On create
 * it also re-reports stored ad orders, removing the ids that succeed and saving the record after
 * each answer. When the exchange screen returns RESULT_OK, this screen closes as well.
 */
package com.seltezo.point.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cam001.analytics.ParamEventTracker;
import com.cam001.util.AppInitUtils;
import com.cam001.util.ToastUtil;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.seltezo.account.LoginManager;
import com.seltezo.point.PointApi;
import com.seltezo.point.PointCallbacks;
import com.seltezo.point.presenter.PointResourceInfo;
import com.seltezo.point.presenter.PointUserInfo;
import com.seltezo.point.task.AdPointReporter;
import com.seltezo.point.task.ResourceListLoader;
import com.cydelor.common.adapter.listener.OnItemClickListener;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PointListActivity extends BaseActivity implements PointCallbacks.ResourceListCallback {

    private RecyclerView pointRecyclerView;
    private PointListAdapter pointListAdapter;
    private ResourceListLoader pointListPresenter;
    /**
     * The list the adapter holds; it is cleared and refilled in place, so the adapter keeps seeing
     * the same object.
     */
    private List<PointResourceInfo> pointItems;
    private List<PointResourceInfo> sourcePointItems;
    private PointUserInfo userPointInfo;
    private PointUserInfo pendingPointInfo;

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            final PointResourceInfo info = pointItems.get(position);
            if (info != null) {
                // Placeholders and incomplete items have a zero price or day count and are not
                // opened.
                if (info.priceNum == 0 || info.dayNum == 0) {
                    ToastUtil.showShortToast(PointListActivity.this, R.string.common_network_error);
                    return;
                }

                Intent intent = new Intent(PointListActivity.this, PointExchangeActiivty.class);
                final String cardColor = pointListAdapter.getCardColor(info);

                // With no colour name from the adapter no extra is sent, and the detail screen
                // keeps its default look.
                if (cardColor != null)
                    intent.putExtra("detail_card_view_color", cardColor);

                intent.putExtra("detail_point_shop_id", info.id);
                // The day count goes as text because the detail screen uses it as the card's name.
                intent.putExtra("detail_point_name", "" + info.dayNum);
                intent.putExtra("detail_point_integral_num", info.priceNum);
                // Request code 1: a RESULT_OK from the detail screen, set when it sends the user
                // to earn points, closes this list too.
                startActivityForResult(intent, 1);

                ParamEventTracker.onEvent(PointListActivity.this, "point_shoppage_item_click", "productid", ""+info.id);
            }
        }
    };
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_list_activity);

        findViewById(R.id.point_list_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pointRecyclerView = (RecyclerView) findViewById(R.id.point_list_rcv);
        pointItems = new ArrayList<>();
        sourcePointItems = PointApi.getInstance().getPointList(this);

        if (sourcePointItems != null && sourcePointItems.size() > 0) {
            pointItems.addAll(sourcePointItems);
        } else {
            // Four placeholders keep the grid shaped while no list is known.
            for (int i = 0; i < 4; ++i) {
                PointResourceInfo pri = new PointResourceInfo();
                pri.dayNum = 0;
                pri.priceNum = 0;
                pointItems.add(pri);
            }
        }

        pointListAdapter = new PointListAdapter(this, pointItems, pointRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Span sizes come from the adapter's lookup over the two columns.
        gridLayoutManager.setSpanSizeLookup(pointListAdapter.getSpanSizeLookup());
        pointRecyclerView.setLayoutManager(gridLayoutManager);
        pointListAdapter.setOnItemClickListener(itemClickListener);
        pointRecyclerView.setAdapter(pointListAdapter);
        
        pointListPresenter = new ResourceListLoader(this);
        // Without a network only the toast shows, and the saved or placeholder items stay.
        if (AppInitUtils.isNetworkAvailable(this)) {
            pointListPresenter.loadResourceList();
        } else {
            ToastUtil.showShortToast(this, R.string.common_network_error);
        }
        
        final UserInfo userInfo = LoginManager.getInstance().getUserInfo(this);
        userPointInfo = PointApi.getInstance().getPointUser(this, userInfo);
        if (userPointInfo != null) {
            // pendingPointInfo is the same object as userPointInfo, so the callback's removals and
            // saves act on that one stored record.
            pendingPointInfo = userPointInfo;
            if (pendingPointInfo.orderIds.size() > 0 && userInfo != null) {
                AdPointReporter reco = new AdPointReporter(new PointCallbacks.ConsumeCallback() {
                    @Override
                    public void onConsumeResult(boolean success, String orderId, int code) {
                        // Failed orders stay stored for a later retry; the record is saved after
                        // every answer.
                        if (success && pendingPointInfo != null)
                            pendingPointInfo.orderIds.remove(orderId);
                        PointApi.getInstance().savePointUser(PointListActivity.this, pendingPointInfo, userInfo);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

                for (int i = 0; i < userPointInfo.orderIds.size(); ++i)
                    reco.reportAd(userPointInfo.orderIds.get(i), userInfo.uid, userInfo.token);
            }
        }
    }

    @Override
    public void onListLoaded(List<PointResourceInfo> result) {
        // A null or empty server list leaves both the shown items and the saved list unchanged.
        if (result != null && result.size() > 0) {
            PointApi.getInstance().savePointList(this, result);
            pointItems.clear();
            pointItems.addAll(result);
            pointListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The detail screen was left toward the earning screen, so this list closes instead of
            // staying in the back stack.
            if (requestCode == 1) {
                closeActivity();
            }
        }
    }
}
