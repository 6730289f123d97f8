/*
 * A RelativeLayout that inflates its own layout and keeps its background, icon, badge and label
 * views. Callers set the images and text by resource id and can reach the badge through
 * getNewImage to show or hide it.
 */
package com.seltezo.selfie.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.selfie.R;

/** A home button: an icon on its coloured background, its name, and a "new" badge. */
public class HomeBtnItem extends RelativeLayout {

    /** The 1-based slot the button sits in. */
    public int position;
    private final ImageView bgImage;
    private final ImageView iconImage;
    private final ImageView newImage;
    private final TextView textView;

    public interface ClickListener {
        void onClick();
    }

    public HomeBtnItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.home_btn_item, this);
        bgImage = (ImageView) findViewById(R.id.home_btn_bg);
        iconImage = (ImageView) findViewById(R.id.home_btn_icon);
        newImage = (ImageView) findViewById(R.id.home_btn_new);
        textView = (TextView) findViewById(R.id.home_btn_text);
    }

    public ImageView getNewImage() {
        return newImage;
    }

    public void setImage(int backgroundId, int iconId) {
        bgImage.setImageResource(backgroundId);
        iconImage.setImageResource(iconId);
    }

    public void setText(int textId) {
        textView.setText(textId);
    }

    public void setClickListener(final ClickListener listener) {
        // Each call replaces the earlier click listener; the listener must be non-null, as it is
        // invoked with no check.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
