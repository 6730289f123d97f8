/*
 * A vertical plan card that inflates its own layout and keeps its five text views. Setters fill
 * them one at a time or all at once, and the selected state comes from the view's own setSelected.
 */
package com.seltezo.selfie.subscribe;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam001.selfie.R;

/**
 * One subscription plan: its months, price, price before the discount, price per month and
 * discount banner. Selected, it shows the selected background.
 */
public class PurchaseItemView extends LinearLayout {

    private final TextView monthsView;
    private final TextView currentPriceView;
    private final TextView originalPriceView;
    private final TextView monthlyPriceView;
    private final TextView popularView;

    public PurchaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.purchase_item_bg);
        LayoutInflater.from(context).inflate(R.layout.purchase_item_view, this);
        monthsView = (TextView) findViewById(R.id.purchase_months);
        currentPriceView = (TextView) findViewById(R.id.purchase_current_price);
        originalPriceView = (TextView) findViewById(R.id.purchase_original_price);
        monthlyPriceView = (TextView) findViewById(R.id.purchase_monthly_price);
        popularView = (TextView) findViewById(R.id.purchase_popular);
        // Adds strike-through to whatever paint flags the original-price view already has, so the
        // price before the discount is shown struck out.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setPurchaseData(String months, String currentPrice, String originalPrice, String monthlyPrice) {
        monthsView.setText(months);
        currentPriceView.setText(currentPrice);
        originalPriceView.setText(originalPrice);
        // Unlike setMonthlyPrice, the monthly text is shown here exactly as given, with no suffix.
        monthlyPriceView.setText(monthlyPrice);
    }

    public void setCurrentPrice(String price) {
        currentPriceView.setText(price);
    }

    public void setOriginalPrice(String price) {
        originalPriceView.setText(price);
    }

    public void setMonthlyPrice(String price) {
        // Adds "/" and the subscribe_mo string, so "3.33" shows as 3.33/ followed by that string.
        monthlyPriceView.setText(price + "/" + getContext().getString(R.string.subscribe_mo));
    }

    public void setPopular(String text) {
        popularView.setText(text);
        // Sets the banner visible; nothing in this class hides it again.
        popularView.setVisibility(VISIBLE);
    }

    public void setPurchaseSelected(boolean selected) {
        // The background drawable follows the view's selected state.
        setSelected(selected);
    }

    public void setMonths(String months) {
        monthsView.setText(months);
    }
}
