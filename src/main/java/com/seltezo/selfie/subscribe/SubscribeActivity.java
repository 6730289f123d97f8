/*
 * Shows a subscription screen with three plan rows (1, 6 and 12 months) and buys the selected plan
 * through BillingHelper. onCreate builds the views, starts billing setup and reads the terms and
 * privacy links from an asset JSON file. When setup succeeds, the activity fetches SKU details off
 * the UI thread and applyPrices writes the formatted prices into the rows. The inventory callback
 * also checks owned purchases, and any owned subscription SKU goes to onSubscribeSuccess, which
 * records it, broadcasts, sets result 1 and finishes. Row taps change selectedSku, and the
 * purchase button starts the billing flow, whose result returns through onActivityResult.
 */
package com.seltezo.selfie.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cam001.stat.AdTracker;
import com.cam001.stat.EventAgent;
import com.cam001.util.AppInitUtils;
import com.cam001.util.AppUsageUtils;
import com.cam001.util.ToastUtil;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.route.Activity;
import com.cam001.selfie.route.Router;
import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.common.utils.ToastUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * Displays a list of products available for purchase.
 */
@Activity(path = "subsribeact")
public class SubscribeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SubscribeManager";

	/**
	 * SKU ids whose details queryInventory requests; applyPrices and the purchase-button switch
	 * only recognise these three ids. The list is public, static and mutable, so any addition
	 * changes which SKUs are priced.
	 */
	public static ArrayList<String> subscriptionSkus = new ArrayList<>();
	static {
		subscriptionSkus.add("vip_month");
		subscriptionSkus.add("vip_month_6_399");
		subscriptionSkus.add("vip_month_12");
	}

	private RecyclerView topImageList;
	private TopImageAdapter topImageAdapter;

	private TextView purchaseButton;

	private PurchaseItemView monthlyView;
	private PurchaseItemView halfYearView;
	private PurchaseItemView annualView;

	private TextView descriptionView;

	private String config;
	private String serviceUrl;
	private String serviceText;

	private String privacyUrl;
	private String privacyText;

	private PurchaseItemView selectedView;
	/**
	 * Id that the purchase button buys; only the row taps in onClick change it.
	 */
	private String selectedSku = "vip_month_6_399";
	/**
	 * fromSource and source are read from the intent in onResume and added to every trackBuyClick
	 * event when non-empty.
	 */
	String fromSource = null;
	String source    = null;
	SubscribeManager purchaseManager;

	private Inventory inventory;
	BillingHelper billingHelper;
    /**
     * Set only by onInitFinished; startPurchase refuses to start a purchase while it is false.
     */
    private boolean connected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);

		// Must be set before initBilling, which asks it for the public key.
		purchaseManager = SubscribeManager.getInstance();

		initViews();
		initBilling();

		// Names an asset folder; a missing or empty extra falls back to "login", so loadConfig
		// then reads "login/config.json".
		config = getIntent().getStringExtra("config");
		if (TextUtils.isEmpty(config)) {
			config = "login";
		}

		loadConfig();
	}

	@Override
	protected void onDestroy() {
		// finish() already disposes the helper and nulls the field, so this check prevents a
		// second dispose.
		if (billingHelper != null) {
			billingHelper.dispose();
		}

		super.onDestroy();
	}

	private void initViews() {
		topImageList   = (RecyclerView) findViewById(R.id.top_image_list);

		topImageAdapter = new TopImageAdapter(getBaseContext());
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		topImageList.setLayoutManager(layoutManager);
		topImageList.addItemDecoration(topImageAdapter.createItemDecoration());
		topImageList.setAdapter(topImageAdapter);

		purchaseButton = (TextView) findViewById(R.id.tv_purchase);
		purchaseButton.setOnClickListener(this);

		monthlyView = (PurchaseItemView) findViewById(R.id.pur_item_view_monthly);
		halfYearView = (PurchaseItemView) findViewById(R.id.pur_item_view_halfyear);
		annualView = (PurchaseItemView) findViewById(R.id.pur_item_view_annual);

		descriptionView = (TextView) findViewById(R.id.purchase_description_view);
		// Initial text uses 180 days; the row taps later switch it to 30, 180 or 365.
		showDescription(180);

		// The "---" placeholders stay until applyPrices replaces them, which happens only if the
		// price query succeeds; the first argument is the month count.
		monthlyView.setPurchaseData("1", "---", "---", "---/" + getString(R.string.subscribe_mo));
		monthlyView.setOnClickListener(this);

		halfYearView.setPurchaseData("6", "---", "---", "---/" + getString(R.string.subscribe_mo));
		halfYearView.setOnClickListener(this);

		annualView.setPurchaseData("12", "---", "---", "---/" + getString(R.string.subscribe_mo));
		annualView.setOnClickListener(this);

		monthlyView.setPurchaseSelected(true);
		selectedView = monthlyView;

		findViewById(R.id.pur_iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackBuyClick("cancel");
				closeActivity();
			}
		});
		
		// An empty listener still makes this view clickable, so taps on it are consumed and do
		// nothing.
		findViewById(R.id.act_sub_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.restore_purchase_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With billing unavailable, billingHelper is null and this tap does nothing.
				if (billingHelper != null) {
					billingHelper.restorePurchases();
				}
			}
		});
		findViewById(R.id.trial_clause_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// serviceText and serviceUrl stay null if loadConfig failed or the JSON lacks the
				// key; they are passed on unchanged.
				Router.getInstance().build("SettingWebActivity").putExtra("text", serviceText).putExtra("http", serviceUrl).exec(SubscribeActivity.this, 0);
			}
		});
		findViewById(R.id.privacy_clause_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Router.getInstance().build("SettingWebActivity").putExtra("text", privacyText).putExtra("http", privacyUrl).exec(SubscribeActivity.this, 0);
			}
		});
	}

	/**
	 * Formats days into the first instruction line and joins the three fixed lines with newlines.
	 */
	private void showDescription(int days) {
		String description =
				String.format(getString(R.string.txt_point_card_instruction_1), days)+ "\n" +
				getString(R.string.txt_point_card_instruction_2) + "\n" +
				getString(R.string.txt_point_card_instruction_3) + "\n" +
				getString(R.string.txt_point_card_instruction_4);
		descriptionView.setText(description);

	}

	/**
	 * Reads the whole asset, parses it, and takes optional about_service and about_privacy
	 * objects, each holding a textRes string-resource name and an http link. Any exception is
	 * swallowed, and fields assigned before it keep their values: if about_privacy lacks "http",
	 * privacyText is set but privacyUrl stays null.
	 */
	private void loadConfig() {
		InputStream in = null;
		InputStreamReader reader = null;

		try {
			in = getAssets().open(config + "/config.json");
			reader = new InputStreamReader(in);

			StringBuilder  stringBuilder = new StringBuilder();
			char[] buffer = new char[512];
			while (true) {
				int count = reader.read(buffer);
				// read returns -1 at end of stream, which ends the loop.
				if (count <= 0)
					break;
				stringBuilder.append(buffer, 0, count);
			}

			JSONObject root = new JSONObject(stringBuilder.toString());
			if (root.has("about_service")) {
				JSONObject content = new JSONObject(root.get("about_service").toString());
				serviceText = getStringByName(content.get("textRes").toString());
				serviceUrl = content.get("http").toString();
			}

			if (root.has("about_privacy")) {
				JSONObject content = new JSONObject(root.get("about_privacy").toString());
				privacyText = getStringByName(content.get("textRes").toString());
				privacyUrl = content.get("http").toString();
			}

		}
		catch (Exception e) {
		}
		finally {
			try {
				if (reader != null) reader.close();
				if (in != null) in.close();
			}
			catch (Throwable t) {}
		}
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) throws
	 * Resources.NotFoundException, which loadConfig's catch absorbs.
	 */
	private String getStringByName(String name) {
		return getResources().getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	private void initBilling() {

		// billingHelper stays null and connected stays false, so the restore, purchase and price
		// paths all skip billing.
		if (!AppUsageUtils.isBillingAvailable((Context) this)) {

			return;
		}

		String curEncodedPublicKey = purchaseManager.getPublicKey(this);

		billingHelper = new BillingHelper(this, curEncodedPublicKey, new BillingHelper.BillingListener() {
			@Override
			public void onInitFinished(boolean success, int error) {
				// Prices are queried only after a successful setup, so a failed setup leaves the
				// rows showing "---".
				SubscribeActivity.this.connected = success;
				if (success) {
					queryInventory();
				}
			}
			@Override
			public void onQueryInventoryFinished(boolean success, Inventory inventory, int error) {
				// syncPurchases runs before inventory is stored, and it may finish the activity.
				if (success) {
					syncPurchases(inventory);
					SubscribeActivity.this.inventory = inventory;
				}
			}

			/**
			 * Looks for a purchased subscription in the inventory and applies it.
			 */
			public void syncPurchases(Inventory inventory) {
				Logger.d("SubscribeManager", "start sync");
				if (inventory != null) {
					Purchase p = null;
					List<Purchase> purchases = inventory.getAllPurchases();
					// A later matching owned purchase overwrites p, so only the last one in list
					// order is applied. The accepted ids include SKUs that are not in
					// subscriptionSkus.
					for(Purchase purchase:purchases) {
						if(purchase != null && (purchase.getSku().equals("1000d")
								|| purchase.getSku().equals("vip_month")
								|| purchase.getSku().equals("vip_month_6_399")
								|| purchase.getSku().equals("vip_month_12")
								|| purchase.getSku().equals("remove_ads_1_month")
								|| purchase.getSku().equals("vip_month_3")
								|| purchase.getSku().equals("vip_month_6_new")
								|| purchase.getSku().equals("remove_ads_3_months")
								|| purchase.getSku().equals("remove_ads_year"))
								&& purchase.hasPurchased() ) {

							p = purchase;

							if(AppUsageUtils.DEBUG && null != p){
								Log.d(TAG,"HasPurchased : "+purchase.getSku());
							}
						}
					}
					Logger.d("SubscribeManager", "p not null");
					// Applying the purchase closes the screen through onSubscribeSuccess.
					if (p != null && p.hasPurchased()) {
						onSubscribeSuccess(p);
					}
				}
			}

			@Override
			public void onPurchaseFinished(boolean success, Purchase purchase, int error) {
				HashMap<String, String> params = new HashMap<String, String>();
				String eventValue = "buy";
				// The tracked value is "recover" only when a purchased item comes back; every
				// other outcome is tracked as "buy".
				if (success) {
					if (purchase != null && purchase.hasPurchased()) {
						onSubscribeSuccess(purchase);
						eventValue = "recover";
					}
				}
				AdTracker.onEvent(SubscribeActivity.this, "setting_ad_buy_click", "buy_or_recover", eventValue);
			}
			@Override
			public void onConsumeFinished(boolean success, Purchase purchase, int error) {
			}
		});
	}

	/**
	 * Stores the purchase, sets the subscribed flags, broadcasts the package name plus
	 * ".pay.for.ad.success", sets result code 1 and finishes; finish also disposes the billing
	 * helper.
	 */
	private void onSubscribeSuccess(Purchase purchase) {
		Log.e("subdev","******onSubSuccess********");
		SubscribeManager.getInstance().savePurchase(this, purchase);
		AppSettings.getInstance().setSubscribed(true);
		AppSettings.getInstance().setPurchase(purchase);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getPackageName() + ".pay.for.ad.success"));
		setResult(1);
		finish();
	}

	/**
	 * Query SKU details to fill in purchase views.
	 */
	private void queryInventory() {
        // The query runs through ScreenUtils.runOnWorkThread, and the list reaches applyPrices
        // through runOnUiThread because applyPrices changes views.
        ScreenUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
				// The field can be nulled by finish before this runnable runs.
				if (billingHelper != null) {
					final List<SkuDetails> details = billingHelper.querySkuDetails(
							SubscribeActivity.this.getPackageName(),
							"subs",
							subscriptionSkus
					);
					// A null result leaves the placeholder prices in place.
					if (details != null) {
						ScreenUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								applyPrices(details);
							}
						});
					}
				}
            }
        });
	}

	/**
	 * Apply purchase information to views.
	 */
	private void applyPrices(List<SkuDetails> details) {
		// Each recognised SKU updates its own row and any other SKU is ignored. Only the half-year
		// and annual rows get the discount badge.
		final String pricePattern = "##0.00";
		for (SkuDetails detail : details) {

			String currentPrice = null;
			// An empty price leaves currentPrice null, so that row keeps its placeholders.
			if (!TextUtils.isEmpty(detail.getPrice())) {
				currentPrice = normalizePrice(detail.getPrice());
			}

			// Each SKU block shows the amount with the prefix before the first digit kept, and
			// both numbers re-formatted as "##0.00". Example: "$23.99" for the six-month SKU gives
			// amountStart 1, current "$23.99" and monthly "$4.00". If either parse returns -1, the raw
			// text is shown in both fields.
			if ("vip_month".equals(detail.getSku())) {
				if (!TextUtils.isEmpty(currentPrice)) {
					int amountStart = indexOfFirstDigit(currentPrice);
					String amount = currentPrice.substring(amountStart);
					//保留两位小数
					float monthlyValue = computeMonthlyPrice(amount, 1);
					float currentValue = parseFloat(amount);

					if(monthlyValue == -1 || currentValue == -1){
						monthlyView.setCurrentPrice(currentPrice);
						monthlyView.setMonthlyPrice(currentPrice);
					} else {
						DecimalFormat df = new DecimalFormat(pricePattern);
						String monthlyPrice = df.format(monthlyValue);
						String currentText = df.format(currentValue);

						monthlyView.setCurrentPrice(currentPrice.substring(0, amountStart) + currentText);
						monthlyView.setMonthlyPrice(currentPrice.substring(0, amountStart) + monthlyPrice);
					}
					if (!TextUtils.isEmpty(detail.getDiscount())) {
						// Example: "$23.99" with discount "30%" gives 23.99 / 0.3 = 79.966…,
						// formatted "#.##" as 79.97, so the result is "$79.97".
						String origPrice = computeOriginalPrice(currentPrice, detail.getDiscount());
						if (origPrice != null) {
							monthlyView.setOriginalPrice(origPrice);
						}
					}
				}
			}
			else if ("vip_month_6_399".equals(detail.getSku())) {
				if (!TextUtils.isEmpty(currentPrice)) {
					int amountStart = indexOfFirstDigit(currentPrice);
					String amount = currentPrice.substring(amountStart);
					float monthlyValue = computeMonthlyPrice(amount, 6);//保留两位小数
					float currentValue = parseFloat(amount);

					if(monthlyValue == -1 || currentValue == -1){
						halfYearView.setCurrentPrice(currentPrice);
						halfYearView.setMonthlyPrice(currentPrice);
					}else{
						DecimalFormat df = new DecimalFormat(pricePattern);
						String monthlyPrice = df.format(monthlyValue);
						String currentText = df.format(currentValue);

						halfYearView.setCurrentPrice(currentPrice.substring(0, amountStart) + currentText);
						halfYearView.setMonthlyPrice(currentPrice.substring(0, amountStart) + monthlyPrice);
					}

					if (!TextUtils.isEmpty(detail.getDiscount())) {
						String origPrice = computeOriginalPrice(currentPrice, detail.getDiscount());
						if (origPrice != null) {
							halfYearView.setOriginalPrice(origPrice);
							// The badge reads, for example, "30%\nOFF".
							halfYearView.setPopular(detail.getDiscount() + "\nOFF");
						}
					}
				}
			}
			else if ("vip_month_12".equals(detail.getSku())) {
				if (!TextUtils.isEmpty(currentPrice)) {
					int amountStart = indexOfFirstDigit(currentPrice);
					String amount = currentPrice.substring(amountStart);
					float monthlyValue = computeMonthlyPrice(amount, 12);//保留两位小数
					float currentValue = parseFloat(amount);

					if(monthlyValue == -1 || currentValue == -1){
						annualView.setCurrentPrice(currentPrice);
						annualView.setMonthlyPrice(currentPrice);
					}else{
						DecimalFormat df = new DecimalFormat(pricePattern);
						String monthlyPrice = df.format(monthlyValue);
						String currentText = df.format(currentValue);

						annualView.setCurrentPrice(currentPrice.substring(0, amountStart) + currentText);
						annualView.setMonthlyPrice(currentPrice.substring(0, amountStart) + monthlyPrice);
					}

					if (!TextUtils.isEmpty(detail.getDiscount())) {
						String origPrice = computeOriginalPrice(currentPrice, detail.getDiscount());
						if (origPrice != null) {
							annualView.setOriginalPrice(origPrice);
							annualView.setPopular(detail.getDiscount() + "\nOFF");
						}
					}
				}
			}
		}
	}

	/**
	 * Commas become dots, so "4,99" parses as 4.99. A grouped amount such as "1.234,56" becomes
	 * "1.234.56", fails to parse and gives the -1 sentinel. Callers pass 1, 6 or 12 months.
	 */
	private float computeMonthlyPrice(String amount, int months) {
		float f = -1;
		try {
			f = Float.valueOf(amount.replaceAll(",", ".")) / months;
		} catch (NumberFormatException exception) {
			Log.e("pricedev", "NumberFormatException : " +exception);
		}
		return f;
	}

	/**
	 * Uses the same comma rule and -1 sentinel as computeMonthlyPrice.
	 */
	private float parseFloat(String value) {
		float f = -1;
		try {
			f = Float.valueOf(value.replaceAll(",", "."));
		} catch (NumberFormatException exception) {
			Log.e("pricedev", "NumberFormatException : " +exception);
		}
		return f;
	}

	/**
	 * Returns the index of the first ASCII digit, or -1 if there is none; for example, "US$4.99"
	 * gives 3.
	 */
	public int indexOfFirstDigit(String str) {
		String digit = "0123456789";
		for (int i = 0; i < str.length(); i++) {
			if (digit.indexOf(str.charAt(i)) != -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A discount outside the open range 0 to 1 returns null, which happens for "0%", for "100%"
	 * and for text with no usable "%".
	 */
	public String computeOriginalPrice(String currentPrice, String discountText) {
		float discount = parsePercent(discountText);
		int pos = indexOfFirstDigit(currentPrice);
		float amount = parseFloat(currentPrice.substring(pos));
		if (discount > 0 && discount < 1) {
			DecimalFormat df = new DecimalFormat("#.##");
			String originalPrice = df.format(amount / discount);
			return currentPrice.substring(0, pos) + originalPrice;
		}

		return null;
	}

	/**
	 * Removes whitespace and, when the amount comes first, moves the currency
	 * symbol that follows it to the front.
	 */
	public String normalizePrice(String price) {
		if (price == null) {
			return null;
		}

		// "\\s*" removes all whitespace, so "4,99 €" becomes "4,99€".
		price = price.replaceAll("\\s*", "");

		// Runs only when the price starts with a digit; for example, "4,99€" splits at index 4
		// into amount "4,99" and symbol "€" and becomes "€4,99", while "4.99$US" becomes
		// "US$4.99".
		if (0 == indexOfFirstDigit(price)) {

			String amountChars = "0123456789.,";

			int symbolStart = -1;

			for (int i = 0; i < price.length(); i++) {
				if (amountChars.indexOf(price.charAt(i)) == -1) {
					symbolStart = i;
					break;
				}
			}

			// symbolStart stays -1 when every character is a digit, dot or comma, and the price is
			// then returned unchanged.
			if (symbolStart > 0 && symbolStart < price.length()) {

				String amount = price.substring(0, symbolStart);
				String symbol = price.substring(symbolStart);

				if (symbol.length() == 1) {
					price = symbol + amount;
				} else if (symbol.length() > 1) {
					if (symbol.charAt(0) == '$') {
						// a symbol starting with "$" gets the "$" moved to its end
						price = symbol.substring(1) + symbol.charAt(0) + amount;
					} else {
						price = symbol + amount;
					}
				}
			}
		}
		return price;
	}

	/**
	 * "30%" gives 0.3; no "%", or "%" at index 0, gives 1. A non-integer prefix such as "30.5%"
	 * makes Integer.valueOf throw NumberFormatException, which neither this method nor
	 * computeOriginalPrice catches.
	 */
	private float parsePercent(String discount) {
		int end = discount.indexOf("%");
		if (end > 0) {
			return Integer.valueOf(discount.substring(0, end)) / 100.0f;
		}
		else {
			return 1;
		}
	}

	/**
	 * Buy.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_purchase:
			// The network check comes before tracking, so offline taps are not tracked.
			if (!AppInitUtils.isNetworkAvailable(this)) {
				ToastUtil.show(this, R.string.common_network_error);
				return;
			}
			String trackType;
			// Any id other than the monthly or annual one is tracked as "halfyear".
			switch (selectedSku) {
				case "vip_month":
					trackType = "monty";
					break;

				case "vip_month_12":
					trackType = "year";
					break;


				default:
				case "vip_month_6_399":
					trackType = "halfyear";
					break;
			}
			trackBuyClick(trackType);
			Purchase p = null;
			// inventory is null until the inventory query succeeds, and p then stays null.
			if (null != inventory) {
				p = inventory.getPurchase(selectedSku);
			}
			// If the selected SKU is already owned, the tap does nothing and shows no message.
			if (p == null || !p.hasPurchased()) {
				startPurchase(selectedSku, p);
			}
			break;

		case R.id.pur_item_view_monthly:
			// Each row tap sets the row, its month text, its description days and its SKU
			// together, so these stay in step.
			selectItem(monthlyView, "1");
			showDescription(30);
			selectedSku = "vip_month";
			break;

		case R.id.pur_item_view_halfyear:
			selectItem(halfYearView, "6");
			showDescription(180);
			selectedSku = "vip_month_6_399";
			break;

		case R.id.pur_item_view_annual:
			selectItem(annualView, "12");
			showDescription(365);
			selectedSku = "vip_month_12";
			break;
		}
	}

	/**
	 * Always sends "type", and adds "from" and "source" only when they are non-empty.
	 */
	private void trackBuyClick(String type) {
		Map<String, String> params = new HashMap<>();
		params.put("type", type);
		if(!TextUtils.isEmpty(fromSource)) {
			params.put("from", fromSource);
		}
		if(!TextUtils.isEmpty(source)) {
			params.put("source", source);
		}
		AdTracker.onEvent(this, "subscribe_page_buybtn_click", params);
	}

	/**
	 * Deselects the previous row before selecting the new one; tapping the current row simply
	 * selects it again.
	 */
	private void selectItem(PurchaseItemView itemView, String months) {
		if (null != selectedView) {
			selectedView.setPurchaseSelected(false);
		}
		selectedView = itemView;
		selectedView.setPurchaseSelected(true);
		selectedView.setMonths(months);
	}

	/**
	 * start purchase.
	 */
	public void startPurchase(String sku, Purchase purchase) {
		// Checks availability again because this public method can be called without initBilling
		// having created a helper.
		if (!AppUsageUtils.isBillingAvailable((Context) this)) {
			return;
		}

		// connected is set only by onInitFinished, so a tap before setup completes, or after it
		// fails, shows the network error.
		if(!connected){
			ToastUtils.show(this, R.string.common_network_error);
			return;
		}

		if (billingHelper != null) {
			// Request code 10001 is the one that onActivityResult passes on to
			// handleActivityResult.
			billingHelper.launchPurchaseFlow(SubscribeActivity.this, sku, 10001);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_HOME) {
			trackBuyClick("cancel");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Closes through closeActivity instead of the default back handling, after tracking
		// "cancel".
		trackBuyClick("cancel");
		closeActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The extras are re-read on every resume, so the show event fires each time the screen
		// resumes with either extra set; either value may be null in the map.
		fromSource = getIntent().getStringExtra("from");
		source = getIntent().getStringExtra("source");

		if(!TextUtils.isEmpty(fromSource) || !TextUtils.isEmpty(source)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("from", fromSource);
			params.put("source", source);
			EventAgent.onEvent(this, "subscribe_page_show", params);
		}
	}

	@Override
	public void finish() {
		// Nulling the field makes onDestroy and any pending queryInventory work skip the helper.
		super.finish();
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class receives the result only when a helper exists and declines to handle it.
		if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
		    super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
