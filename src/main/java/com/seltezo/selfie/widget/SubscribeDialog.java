/*
 * Shows a full-screen subscription dialog with three plans (1, 6 and 12 months), wires it to
 * in-app billing, and unlocks VIP when a qualifying subscription is bought or already owned.
 * showDialog loads link texts from an assets config, builds the views, shows the dialog and then
 * starts billing through a retained lifecycle fragment. Billing callbacks chain from init to a
 * background SKU price query to updatePrices on the UI thread, and separately sync owned purchases
 * into onPurchaseSuccess. Any success sets mUnlocked and dismisses the dialog, whose dismiss
 * listener reports mUnlocked to the caller's UnlockCallback. Analytics events are sent on show, on
 * buy clicks and on cancel.
 */
package com.seltezo.selfie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cam001.base.InAppBillingLifeCycleFragment;
import com.cam001.base.LifeCycleFragment;
import com.cam001.base.Product;
import com.cam001.base.UnlockCallback;
import com.cam001.stat.AdTracker;
import com.cam001.stat.EventAgent;
import com.cam001.stat.EventReporter;
import com.cam001.util.AppInitUtils;
import com.cam001.util.AppUsageUtils;
import com.cam001.util.ToastUtil;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.R;
import com.cam001.selfie.dialog.DialogFactory;
import com.cam001.selfie.route.Router;
import com.seltezo.selfie.editor.advance.EditorActivity;
import com.seltezo.selfie.subscribe.PurchaseItemView;
import com.seltezo.selfie.subscribe.SubscribeActivity;
import com.seltezo.selfie.subscribe.SubscribeManager;
import com.seltezo.selfie.subscribe.TopImageAdapter;
import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.share.util.NetworkUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeDialog {

    private RecyclerView rvImg;
    /**
     * Plan rows bound by initViews; updatePrices fills in their prices and the click listener
     * toggles their selection.
     */
    private PurchaseItemView pivMonthly;
    private PurchaseItemView pivHalfYear;
    private PurchaseItemView pivAnnual;
    private Dialog dialog = null;
    private Dialog progDialog = null;
    /**
     * Set by initBilling in showDialog and cleared on dismiss, so restore and purchase calls after
     * dismissal do nothing.
     */
    private BillingHelper billingHelper;
    /**
     * Last successful inventory query; the buy button consults it to skip buying a SKU that is
     * already owned.
     */
    private Inventory inventory;

    /**
     * Shared by the three plan rows and the buy button: each row click moves the selection
     * highlight, rewrites the description with the plan's day count and stores the SKU the buy
     * button will purchase.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pur_item_view_monthly:
                    selectItem(SubscribeDialog.this.pivMonthly, "1");
                    setDescription(30);
                    SubscribeDialog.this.selectedSKU = "vip_month";
                    break;
                case R.id.pur_item_view_halfyear:
                    selectItem(SubscribeDialog.this.pivHalfYear, "6");
                    setDescription(180);
                    SubscribeDialog.this.selectedSKU = "vip_month_6_399";
                    break;
                case R.id.pur_item_view_annual:
                    selectItem(SubscribeDialog.this.pivAnnual, "12");
                    setDescription(365);
                    SubscribeDialog.this.selectedSKU = "vip_month_12";
                    break;
                case R.id.tv_purchase:
                    // The network check comes before the analytics report, so an offline tap sends
                    // no buy-click event.
                    if(!AppInitUtils.isNetworkAvailable(activity)){
                        ToastUtil.show(activity, R.string.common_network_error);
                        return;
                    }
                    String buyType;
                    // Maps the selected SKU to the analytics type label; an unknown SKU falls back
                    // to the half-year label.
                    switch (SubscribeDialog.this.selectedSKU) {
                        case "vip_month_6_399":
                                buyType = "halfyear";
                            break;
                        case "vip_month_12":
                                buyType = "year";
                            break;
                        case "vip_month":
                                buyType = "monty";
                            break;
                        default:
                                buyType = "halfyear";
                            break;
                    }
                    reportBuyClick(buyType);


                    // A SKU already marked purchased in the inventory returns here without
                    // starting a new billing flow; before the first inventory arrives the check is
                    // skipped.
                    if (null != SubscribeDialog.this.inventory) {
                        Purchase purchase = SubscribeDialog.this.inventory.getPurchase(SubscribeDialog.this.selectedSKU);
                        if (null != purchase && purchase.hasPurchased()) {
                            return;
                        }
                    }

                    SubscribeDialog.this.purchase(SubscribeDialog.this.selectedSKU);
                    break;
            }
        }
    };

    /**
     * Row currently highlighted; selectItem clears it before highlighting the new one, so only one
     * row is selected at a time.
     */
    private PurchaseItemView selectItemView;
    /**
     * Starts on the half-year SKU, so pressing buy without tapping a row purchases the six-month
     * plan.
     */
    private String selectedSKU = "vip_month_6_399";

    private Handler handler = new Handler();
    private TextView purchaseButton;

    private TopImageAdapter topImageAdapter;
    private TextView tv_description;
    /**
     * Becomes true only in onPurchaseSuccess and is what the dismiss listener passes to
     * UnlockCallback.onUnlock.
     */
    private boolean mUnlocked = false;
    private Activity activity = null;
    /**
     * Products that triggered the dialog; when non-empty, show and buy-click events are sent once
     * per product with that product's category source.
     */
    List<Product> items = null;
    /**
     * Billing init result from onInitFinished; purchase shows a network error toast while this is
     * false.
     */
    private boolean initialized;
    /**
     * Set when the dialog opens from the editor with no products, so buy-click events are tagged
     * with the "features" source and the feature name.
     */
    private boolean fromEditor = false;
    private String feature;
    /**
     * Assets folder holding config.json; left empty it becomes "login" in showDialog.
     */
    private String configFolder;
    private String serviceText;
    private String serviceUrl;
    private String privacyText;
    private String privacyUrl;

    /**
     * Reuses a progress dialog that is still showing, so repeated taps never stack several
     * spinners.
     */
    private void showProgress(Context context) {
        if (progDialog != null && progDialog.isShowing()) {
            return;
        }
        progDialog = DialogFactory.showProgressDialog(context);
    }

    /**
     * Opens the dialog for a list of products without a feature name; bWatchVedioFinish is always
     * passed as false.
     */
    public void show(List<Product> data, boolean bLandscape,boolean bFeature, Activity activity, final UnlockCallback uc){
        this.items = data;
        showDialog(false, bFeature, bLandscape,activity, uc);
    }

    /**
     * Like show, but also keeps the feature name that buy-click events report when the dialog
     * comes from the editor.
     */
    public void showWithFeature(List<Product> data, boolean bLandscape,boolean bFeature, Activity activity, final UnlockCallback uc, String feature){
        this.items = data;
        this.feature = feature;
        showDialog(false, bFeature, bLandscape,activity, uc);
    }
    /**
     * Order matters: activity must be stored before loadConfig and the views, the dialog is shown
     * before billing starts, and the dismiss listener is attached last so it can read mUnlocked
     * and hand it to uc.
     */
    public void showDialog(boolean bWatchVedioFinish, boolean bFeature, boolean bLandscape,Activity activity, final UnlockCallback uc) {
        this.activity = activity;
        if (TextUtils.isEmpty(configFolder)) {
            configFolder = "login";
        }
        loadConfig();
        final Map<String, String> data = new HashMap<String, String>();
        // With products, the map is cleared and one "subscribe_page_show" event is sent per
        // product tagged "recommend_m"; without products a single "recommend_f" event is sent.
        if(items != null && items.size() > 0){
            for(Product p : items){
                data.clear();
                String source = AdTracker.getSource(p.getCategory());
                data.put("from", "recommend_m");
                data.put("source", source);
                EventAgent.onEvent(activity.getApplicationContext(), "subscribe_page_show", data);
            }
        }
        else{
            data.put("from", "recommend_f");
            if(activity instanceof EditorActivity){
                fromEditor = true;
                data.put("source", "features");
            }
            EventAgent.onEvent(activity.getApplicationContext(), "subscribe_page_show", data);
        }
        // Looks up the billing fragment by its shared tag and adds a new headless one only when
        // none exists, so reopening the dialog reuses the same fragment.
        String tag = AppSettings.getBillingFragmentTag();
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        InAppBillingLifeCycleFragment frag = null;
        if (fragment != null) {
            if (fragment instanceof InAppBillingLifeCycleFragment) {
                frag = (InAppBillingLifeCycleFragment) fragment;
            }
        } else {
            frag = new InAppBillingLifeCycleFragment();
            fm.beginTransaction().add(frag, tag).commit();
        }
        final InAppBillingLifeCycleFragment fragment2 = frag;
        dialog = new Dialog(activity, R.style.Theme_dialog_purchase);
        dialog.setContentView(R.layout.dialog_app_payresource);

        tv_description = (TextView) dialog.findViewById(R.id.purchase_description_view);
        // Starts the description at 180 days, the day count used for the half-year plan.
        setDescription(180);

        // Restore asks billing to re-fetch owned purchases; a restored purchase then reaches
        // onPurchaseSuccess through the listener below.
        dialog.findViewById(R.id.restore_purchase_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != billingHelper) {
                    billingHelper.restorePurchases();
                }
            }
        });

        // Both clause links open the settings web screen with the text and URL read by loadConfig;
        // if the config failed to load these values stay null.
        dialog.findViewById(R.id.trial_clause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().build("SettingWebActivity").putExtra("text", serviceText)
                        .putExtra("http", serviceUrl).exec(activity,0);
            }
        });

        dialog.findViewById(R.id.privacy_clause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().build("SettingWebActivity").putExtra("text",privacyText)
                        .putExtra("http",privacyUrl).exec(activity,0);
            }
        });

        // Touches outside cannot close the dialog; it closes only through the close button, the
        // back key or a successful purchase.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        initViews();

        View videoView = dialog.findViewById(R.id.tv_watchvideo);
        videoView.setSelected(true);
        // The watch-video entry is hidden in landscape and whenever the caller does not allow
        // unlocking by feature.
        if (bLandscape || !bFeature) {
            videoView.setVisibility(View.GONE);
        }
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.isConnected(activity)){
                    showProgress(activity);
                } else {
                    ToastUtil.show(activity, R.string.common_network_error);
                }
            }
        });
        dialog.show();

        // Billing starts only after the dialog is visible; the listener drives the whole billing
        // sequence for this dialog.
        billingHelper = fragment2.initBilling(activity, new BillingHelper.BillingListener() {
            @Override
            public void onInitFinished(boolean success, int code) {
                if(fragment2 != null){
                    fragment2.setBillingInitialized(success);
                }
                // On success both the fragment and this dialog record billing as ready before
                // prices are queried.
                initialized = success;
                if(success){
                    Log.e("sub_dialog","onInitFinished isSuccess = "+success);
                    queryPurchases();
                }
            }

            @Override
            public void onQueryInventoryFinished(boolean success, Inventory inv, int code) {
                Log.e("sub_dialog","onQueryInventoryFinished---1 success  = " +success);
                // Owned purchases are synced before the inventory is stored, so an existing
                // subscription unlocks and dismisses the dialog on arrival.
                if (success) {
                    syncPurchases(inv);
                    inventory = inv;
                }
            }

            @Override
            public void onConsumeFinished(boolean success, Purchase p, int code) {

            }

            @Override
            public void onPurchaseFinished(boolean success, Purchase p, int code) {
                Map<String, String> data = new HashMap<String, String>();
                String from = "buy";
                // A successful result whose purchase is marked purchased unlocks the dialog and is
                // logged as "recover"; every other outcome, failures included, is logged as "buy".
                if (success) {
                    if (p != null && p.hasPurchased()) {
                        from = "recover";
                        onPurchaseSuccess(p);
                    } else {
                        from = "buy";
                    }
                }
                AdTracker.onEvent(SubscribeDialog.this.activity, "setting_ad_buy_click", "buy_or_recover", from);
            }

            // Scans every owned purchase for any of the recognised subscription and remove-ads
            // SKUs; when several match, the last one in the list is the one passed to
            // onPurchaseSuccess.
            public void syncPurchases(Inventory inventory) {
                Logger.debug("SubscribeManager", "start sync");
                Purchase p = null;
                if (inventory != null) {
                    for (Purchase pu : inventory.getAllPurchases()) {
                        if (pu != null
                                && (pu.getSku().equals("1000d")
                                || pu.getSku().equals("vip_month")
                                || pu.getSku().equals("vip_month_6_399")
                                || pu.getSku().equals("vip_month_12")

                                || pu.getSku().equals("remove_ads_1_month")
                                || pu.getSku().equals("vip_month_3")
                                || pu.getSku().equals("vip_month_6_new")
                                || pu.getSku().equals("remove_ads_3_months")
                                || pu.getSku().equals("remove_ads_year"))
                                && pu.hasPurchased()) {
                            if (AppUsageUtils.DEBUG && pu != null) {
                                Log.d("SubscribeManager", "HasPurchased : " + pu.getSku());
                            }
                            p = pu;
                        }
                    }
                    Logger.debug("SubscribeManager", "p not null");
                    if(p != null && p.hasPurchased()){
                        onPurchaseSuccess(p);
                    }
                }
            }
        });
        fragment2.setLifeCycleListener(lifecycleListener);

        // Runs on every way the dialog closes; it releases the billing helper and tells the caller
        // whether an unlock happened.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("sub_dialog","dismiss mUnlocked = " +mUnlocked);
                onDismiss2();
                if(billingHelper != null){
                    billingHelper = null;
                }
                if(uc!=null){
                    uc.onUnlock(mUnlocked);
                }
            }
        });


    }

    /**
     * Records the subscription, turns on VIP in settings, broadcasts
     * "<package>.pay.for.ad.success" locally, sets mUnlocked and dismisses the dialog; the
     * dismissal is what delivers the unlock to the caller.
     */
    private void onPurchaseSuccess(Purchase p) {
        Log.e("sub_dialog","******onSubSuccess********");
        SubscribeManager.getInstance().onSubscribeSuccess(activity, p);
        AppSettings.getInstance().setVip(true);
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent(activity.getPackageName() + ".pay.for.ad.success"));
        mUnlocked = true;
        Log.e("sub_dialog","onPurchaseFinished  mUnlocked  = " +mUnlocked);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Attached to the billing fragment; every callback is empty, so lifecycle events trigger no
     * action here.
     */
    private LifeCycleFragment.LifeCycleListener lifecycleListener = new LifeCycleFragment.LifeCycleListener() {
        @Override
        public void onCreate() {

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }
    };

    /**
     * The SKU details query runs off the UI thread; the results are posted back to the UI thread
     * because updatePrices writes to views, and a null result leaves the placeholder prices
     * unchanged.
     */
    private void queryPurchases() {
        ScreenUtils.runOnWorkThread(new Runnable() {
            public void run() {
                if (SubscribeDialog.this.billingHelper != null) {
                    final List<SkuDetails> purchases = SubscribeDialog.this.billingHelper.querySkuDetails(SubscribeDialog.this.activity.getPackageName(), "subs", SubscribeActivity.subscriptionSkus);
                    if (purchases != null) {
                        ScreenUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                SubscribeDialog.this.updatePrices(purchases);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * For each plan SKU the store price is normalised so the currency symbol leads, then split
     * into symbol and amount; the row shows the full price and the price per month, e.g. "$23.94"
     * for six months gives current "$23.94" and monthly "$3.99".
     */
    private void updatePrices(List<SkuDetails> details) {
        for (SkuDetails detail : details) {
            String price = null;
            if (!TextUtils.isEmpty(detail.getPrice())) {
                price = normalizePrice(detail.getPrice());
            }
            if ("vip_month".equals(detail.getSku())) {
                if (!TextUtils.isEmpty(price)) {
                    int amountStart = firstDigitIndex(price);
                    String amount = price.substring(amountStart);
                    float monthlyValue = dividePrice(amount, 1);
                    float currentValue = parsePrice(amount);
                    // If either number fails to parse (-1), the normalised store string is shown
                    // for both the current and the monthly price.
                    if (monthlyValue != -1 && currentValue != -1) {
                        DecimalFormat format = new DecimalFormat("##0.00");
                        String monthlyPrice = format.format(monthlyValue);
                        String currentPrice = format.format(currentValue);
                        this.pivMonthly.setCurrentPrice(price.substring(0, amountStart) + currentPrice);
                        this.pivMonthly.setMonthlyPrice(price.substring(0, amountStart) + monthlyPrice);
                    } else {
                        this.pivMonthly.setCurrentPrice(price);
                        this.pivMonthly.setMonthlyPrice(price);
                    }
                    // A discount adds a struck-through original price; on the half-year and annual
                    // rows it also sets the popular badge, e.g. "30%" shows "30%\nOFF".
                    if (!TextUtils.isEmpty(detail.getDiscount())) {
                        String s = originalPrice(price, detail.getDiscount());
                        if (s != null) {
                            this.pivMonthly.setOriginalPrice(s);
                        }
                    }
                }
            } else if ("vip_month_6_399".equals(detail.getSku())) {
                if (!TextUtils.isEmpty(price)) {
                    int amountStart = firstDigitIndex(price);
                    String amount = price.substring(amountStart);
                    float monthlyValue = dividePrice(amount, 6);
                    float currentValue = parsePrice(amount);
                    if (monthlyValue != -1 && currentValue != -1) {
                        DecimalFormat format = new DecimalFormat("##0.00");
                        String monthlyPrice = format.format(monthlyValue);
                        String currentPrice = format.format(currentValue);
                        this.pivHalfYear.setCurrentPrice(price.substring(0, amountStart) + currentPrice);
                        this.pivHalfYear.setMonthlyPrice(price.substring(0, amountStart) + monthlyPrice);
                    } else {
                        this.pivHalfYear.setCurrentPrice(price);
                        this.pivHalfYear.setMonthlyPrice(price);
                    }
                    if (!TextUtils.isEmpty(detail.getDiscount())) {
                        String s = originalPrice(price, detail.getDiscount());
                        if (s != null) {
                            this.pivHalfYear.setOriginalPrice(s);
                            this.pivHalfYear.setPopular(detail.getDiscount() + "\nOFF");
                        }
                    }
                }
            } else if ("vip_month_12".equals(detail.getSku()) && !TextUtils.isEmpty(price)) {
                int amountStart = firstDigitIndex(price);
                String amount = price.substring(amountStart);
                float monthlyValue = dividePrice(amount, 12);
                float currentValue = parsePrice(amount);
                if (monthlyValue != -1 && currentValue != -1) {
                    DecimalFormat format = new DecimalFormat("##0.00");
                    String monthlyPrice = format.format(monthlyValue);
                    String currentPrice = format.format(currentValue);
                    this.pivAnnual.setCurrentPrice(price.substring(0, amountStart) + currentPrice);
                    this.pivAnnual.setMonthlyPrice(price.substring(0, amountStart) + monthlyPrice);
                } else {
                    this.pivAnnual.setCurrentPrice(price);
                    this.pivAnnual.setMonthlyPrice(price);
                }
                if (!TextUtils.isEmpty(detail.getDiscount())) {
                    String s = originalPrice(price, detail.getDiscount());
                    if (s != null) {
                        this.pivAnnual.setOriginalPrice(s);
                        this.pivAnnual.setPopular(detail.getDiscount() + "\nOFF");
                    }
                }
            }
        }
    }

    // Moves a currency symbol that follows the amount in front of it.
    public String normalizePrice(String price) {
        // Whitespace is stripped first, e.g. "3,99 €" becomes "3,99€"; only prices that begin with
        // a digit are rearranged.
        if (price == null) {
            return null;
        }
        price = price.replaceAll("\\s*", "");
        if (firstDigitIndex(price) == 0) {
            int symbolStart = -1;
            String amountChars = "0123456789.,";
            for (int i = 0; i < price.length(); i++) {
                if (amountChars.indexOf(price.charAt(i)) == -1) {
                    symbolStart = i;
                    break;
                }
            }
            // symbolStart stays -1 when the string is all digits and separators, and the price is
            // then returned unchanged.
            if (symbolStart > 0 && symbolStart < price.length()) {
                String amount = price.substring(0, symbolStart);
                String symbol = price.substring(symbolStart);
                // A one-character symbol moves to the front, "3,99€" gives "€3,99"; a longer
                // symbol starting with '$' moves the '$' to its end, "4.99$CA" gives "CA$4.99";
                // other symbols move as they are, "3.99US$" gives "US$3.99".
                if (symbol.length() == 1) {
                    return symbol + amount;
                } else if (symbol.length() > 1) {
                    if (symbol.charAt(0) == '$') {
                        return symbol.substring(1) + symbol.charAt(0) + amount;
                    }
                    return symbol + amount;
                }
            }
        }
        return price;
    }

    /**
     * Commas become decimal points before parsing, so "23,94" over 6 months gives 3.99; an amount
     * with more than one separator, such as "1.234,56", fails to parse and yields -1.
     */
    private float dividePrice(String amount, int months) {
        float price = -1;
        try {
            price = Float.valueOf(amount.replaceAll(",", "."));
            price /= months;
        } catch (NumberFormatException e) {
            price = -1;
            Log.e("sub_dialog", "NumberFormatException : " + e);
        }
        return price;
    }

    /**
     * Same parsing as dividePrice without the division; -1 signals an unparseable amount.
     */
    private float parsePrice(String amount) {
        float price = -1;
        try {
            price = Float.valueOf(amount.replaceAll(",", "."));
        } catch (NumberFormatException e) {
            price = -1;
            Log.e("sub_dialog", "NumberFormatException : " + e);
        }
        return price;
    }

    /**
     * Computes the pre-discount price as price divided by the discount fraction, e.g. "$3.99" with
     * "70%" gives 3.99 / 0.7 and returns "$5.7"; a fraction of 0 or less, or of 1 or more, returns
     * null.
     */
    public String originalPrice(String priceWithSymbol, String discount) {
        float fraction = parseDiscount(discount);
        int firstPos = firstDigitIndex(priceWithSymbol);
        String symbol = priceWithSymbol.substring(0, firstPos);
        float price = parsePrice(priceWithSymbol.substring(firstPos));
        if (fraction <= 0 || fraction >= 1) return null;
        DecimalFormat format = new DecimalFormat("#.##");
        String originalPrice = format.format(price / fraction);
        return symbol + originalPrice;
    }

    /**
     * Reads the integer before '%' as a fraction, "30%" giving 0.3; text without '%', or with '%'
     * first, gives 1, which originalPrice treats as no discount.
     */
    private float parseDiscount(String discount) {
        int percentIndex = discount.indexOf("%");
        if (percentIndex > 0) {
            return Integer.parseInt(discount.substring(0, percentIndex)) / 100f;
        }
        return 1f;
    }

    public int firstDigitIndex(String value) {
        String digitList = "0123456789";
        for (int i = 0; i < digitList.length(); i++) {
            if (digitList.indexOf(value.charAt(i)) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds the image carousel, the buy button and the three plan rows; each row starts with "---"
     * placeholders until updatePrices runs, and the monthly row starts highlighted.
     */
    private void initViews() {
        if (dialog == null) return;
        rvImg = (RecyclerView) dialog.findViewById(R.id.top_image_list);
        topImageAdapter = new TopImageAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImg.setLayoutManager(layoutManager);
        rvImg.addItemDecoration(topImageAdapter.createItemDecoration());
        rvImg.setAdapter(topImageAdapter);

        purchaseButton = (TextView) dialog.findViewById(R.id.tv_purchase);
        purchaseButton.setOnClickListener(clickListener);

        this.pivMonthly = (PurchaseItemView) dialog.findViewById(R.id.pur_item_view_monthly);
        this.pivHalfYear = (PurchaseItemView) dialog.findViewById(R.id.pur_item_view_halfyear);
        this.pivAnnual = (PurchaseItemView) dialog.findViewById(R.id.pur_item_view_annual);

        this.pivMonthly.setPurchaseData("1", "---", "---", "---/" + activity.getString(R.string.subscribe_mo));
        this.pivMonthly.setOnClickListener(clickListener);

        this.pivHalfYear.setPurchaseData("6", "---", "---", "---/" + activity.getString(R.string.subscribe_mo));
        this.pivHalfYear.setOnClickListener(clickListener);


        this.pivAnnual.setPurchaseData("12", "---", "---", "---/" + activity.getString(R.string.subscribe_mo));
        this.pivAnnual.setOnClickListener(clickListener);


        this.pivMonthly.setPurchaseSelected(true);
        selectItemView = this.pivMonthly;


        // Closing through the button reports a "cancel" buy-click event before dismissing; the
        // dismiss listener then reports the unlock state.
        dialog.findViewById(R.id.pur_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    reportBuyClick("cancel");
                    dialog.dismiss();
                }
            }
        });
        // An empty click listener on the content area consumes taps on it so they do nothing.
        dialog.findViewById(R.id.sub_context_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Forces the dialog window to fill the screen, since the dialog theme alone does not set
        // its size.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

    }

    /**
     * days is the day count for the selected plan: 30, 180 or 365.
     */
    private void setDescription(int days) {
        // Only the first instruction string is formatted with the day count; the other three lines
        // are appended unchanged, separated by newlines.
        String desc =
                String.format(this.activity.getString(R.string.txt_point_card_instruction_1), days) + "\n" +
                        this.activity.getString(R.string.txt_point_card_instruction_2) + "\n" +
                        this.activity.getString(R.string.txt_point_card_instruction_3) + "\n" +
                        this.activity.getString(R.string.txt_point_card_instruction_4);
        this.tv_description.setText(desc);
    }

    /**
     * With products, one event per product is sent carrying the product's source and its name
     * keyed by that source; otherwise a single event is sent, tagged with the feature when the
     * dialog came from the editor.
     */
    private void reportBuyClick(String type){
        final Map<String, String> data = new HashMap<String, String>();
        data.put("type", type);
        if(items != null && items.size() > 0){
            for(Product p : items){
                data.clear();
                String source = AdTracker.getSource(p.getCategory());
                data.put("source", source);
                data.put(source, p.getName());
                EventReporter.onEvent(activity.getApplicationContext(), "subscribe_page_buybtn_click", data);
            }
        }
        else{
            if(fromEditor){
                data.put("source", "features");
                data.put("features", feature != null? feature : "");
            }
            EventReporter.onEvent(activity.getApplicationContext(), "subscribe_page_buybtn_click", data);
        }
    }

    /**
     * Back and home key presses are reported as "cancel"; returning false leaves normal key
     * handling in place, so back still closes the dialog.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    reportBuyClick("cancel");
                }
            }
            return false;
        }
    };

    private void onDismiss2() {
    }


    /**
     * Returns silently when AppUsageUtils.isAvailable says no; launches the store flow with
     * request code 10001 only after billing init succeeded, and otherwise shows the network error
     * toast.
     */
    public void purchase(String sku) {
        if (!AppUsageUtils.isAvailable((Context) this.activity)) {
            return;
        }
        if (this.initialized) {
            if (this.billingHelper != null) {
                this.billingHelper.launchPurchaseFlow(this.activity, sku, 10001);
            }
            return;
        }
        ToastUtils.show(this.activity, R.string.common_network_error);
    }


    /**
     * Clears the previous highlight before marking the new row, so exactly one row stays selected,
     * and passes the row its month count.
     */
    private void selectItem(PurchaseItemView itemView, String months) {
        if (selectItemView != null)
            selectItemView.setPurchaseSelected(false);
        selectItemView = itemView;
        selectItemView.setPurchaseSelected(true);
        selectItemView.setMonths(months);

    }


    // Reads the service and privacy texts and links from the assets config.
    private void loadConfig() {
        // Reads assets/<configFolder>/config.json in 512-character chunks until read returns no
        // more data, then parses the whole text as JSON.
        InputStream inputStream = null;
        try {
            inputStream = this.activity.getAssets().open(configFolder + "/config.json");
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(inputStream);
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[512];
                while (true) {
                    int cnt = inputStreamReader.read(buf);
                    if (cnt > 0) {
                        sb.append(buf, 0, cnt);
                    } else {
                        JSONObject jObject = new JSONObject(sb.toString());
                        // Each section's "textRes" is a string resource name resolved through
                        // getStringByName, and "http" is taken as the link; a missing section
                        // leaves its fields unchanged.
                        if (jObject.has("about_service")) {
                            JSONObject serviceObject = new JSONObject(jObject.get("about_service").toString());
                            serviceText = getStringByName(serviceObject.get("textRes").toString());
                            serviceUrl = serviceObject.get("http").toString();
                        }
                        if (jObject.has("about_privacy")) {
                            JSONObject privacyObject = new JSONObject(jObject.get("about_privacy").toString());
                            privacyText = getStringByName(privacyObject.get("textRes").toString());
                            privacyUrl = privacyObject.get("http").toString();
                        }
                        return;
                    }
                }
            } finally {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }


            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Resolves a string resource by its name in the app package, so config.json can refer to
     * localised texts by name.
     */
    private String getStringByName(String text) {
        return activity.getResources().getString(activity.getResources().getIdentifier(text, "string", activity.getPackageName()));
    }
}
