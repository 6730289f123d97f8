/*
 * Card view for one exchange item: it inflates its layout into itself, then shows a coloured card
 * image with a day title and two message lines built from string resources. setName fills the
 * texts and makes them visible, hideDetails hides them while keeping their space, and
 * setBackgroundColor picks the image and message colour by name. cardColorImage is public so
 * screens can resize it.
 */
package com.seltezo.point.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.selfie.R;

public class PointListCardItemView extends RelativeLayout{
    private Context context = null;
    public ImageView cardColorImage;
    private TextView smallTitleText = null;
    private TextView bigTitleText = null;
    private TextView topMsgText = null;
    private TextView bottomMsgText = null;
    
    public PointListCardItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PointListCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Both constructors run this, so the child views exist before any setter is called.
     */
    private void initViews() {
        inflate(context, R.layout.point_card_item_view, this);
        cardColorImage = (ImageView) findViewById(R.id.card_item_color);
        bigTitleText = (TextView) findViewById(R.id.big_title_txt);
        topMsgText = (TextView) findViewById(R.id.txt_detail_top_msg);
        bottomMsgText = (TextView) findViewById(R.id.txt_detail_bottom_top_msg);
        smallTitleText = (TextView) findViewById(R.id.small_title_top_txt);
    }

    /**
     * days is the day count and price the price, both as text. All four texts become visible,
     * undoing hideDetails.
     */
    public void setName(String days, String price) {
        bigTitleText.setText(days);
        // Day count and price are placed into format strings from resources.
        topMsgText.setText(String.format(getResources().getString(R.string.txt_remove_day), days));
        bottomMsgText.setText(String.format(getResources().getString(R.string.txt_point_detail), price));

        if (bigTitleText.getVisibility() != View.VISIBLE)
            bigTitleText.setVisibility(View.VISIBLE);

        if (topMsgText.getVisibility() != View.VISIBLE)
            topMsgText.setVisibility(View.VISIBLE);

        if (bottomMsgText.getVisibility() != View.VISIBLE)
            bottomMsgText.setVisibility(View.VISIBLE);

        if (smallTitleText.getVisibility() != View.VISIBLE)
            smallTitleText.setVisibility(View.VISIBLE);
    }

    public void hideDetails() {
        // INVISIBLE rather than GONE keeps the card's size fixed while the texts are hidden.
        bigTitleText.setVisibility(INVISIBLE);
        topMsgText.setVisibility(INVISIBLE);
        bottomMsgText.setVisibility(INVISIBLE);
        smallTitleText.setVisibility(INVISIBLE);
    }

    public void setBackgroundColor(String color) {
        // Each colour has a plain image and a "_big" background image sharing one text colour; an
        // unknown name changes nothing, and a null name throws, as a switch on a null String does.
        switch (color) {
            case "blue":
                cardColorImage.setImageResource(R.drawable.point_card_item_blue);
                bottomMsgText.setTextColor(Color.parseColor("#35cbfc"));
                break;
            case "blue_big":
                cardColorImage.setImageResource(R.drawable.point_card_item_blue_bg);
                bottomMsgText.setTextColor(Color.parseColor("#35cbfc"));
                break;
            case "green":
                cardColorImage.setImageResource(R.drawable.point_card_item_green);
                bottomMsgText.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case "green_big":
                cardColorImage.setImageResource(R.drawable.point_card_item_green_bg);
                bottomMsgText.setTextColor(Color.parseColor("#48e5b7"));
                break;
            case "red":
                cardColorImage.setImageResource(R.drawable.point_card_item_red);
                bottomMsgText.setTextColor(Color.parseColor("#ff81f8"));
                break;
            case "red_big":
                cardColorImage.setImageResource(R.drawable.point_card_item_red_bg);
                bottomMsgText.setTextColor(Color.parseColor("#ff81f8"));
                break;
            case "yellow":
                cardColorImage.setImageResource(R.drawable.point_card_item_yellow);
                bottomMsgText.setTextColor(Color.parseColor("#ffa67f"));
                break;
            case "yellow_big":
                cardColorImage.setImageResource(R.drawable.point_card_item_yellow_bg);
                bottomMsgText.setTextColor(Color.parseColor("#ffa67f"));
                break;
        }
    }
}
