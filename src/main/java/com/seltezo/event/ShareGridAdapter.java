/*
 * Backs a grid of share buttons: each string in items is a ShareManager platform key, and getView
 * shows that platform's selector icon. Keys with no mapped icon keep whatever image the item
 * layout sets. Item and id lookups are not used by the grid, so they return null and 0.
 */
package com.seltezo.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cam001.selfie.R;

import java.util.HashMap;
import java.util.Map;

/**
 * sharegridview adapter
 */
public class ShareGridAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    /**
     * Platform key to icon; only four platforms have entries.
     */
    private Map<String, Integer> iconMap = new HashMap<String, Integer>();

    public ShareGridAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;


        iconMap.put(ShareManager.PLATFORM_FACEBOOK, R.drawable.event_share_fb_selector);
        iconMap.put(ShareManager.PLATFORM_MESSENGER, R.drawable.event_share_messenger_selector);
        iconMap.put(ShareManager.PLATFORM_WHATSAPP, R.drawable.event_share_wp_selector);
        iconMap.put(ShareManager.PLATFORM_MORE, R.drawable.event_share_more_selector);
    }

    @Override
    public int getCount() {
        // A null items array gives an empty grid.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every position, so convertView is never reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.share_web_item_view, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.share_item_image);
        if (items != null && items[position] != null && iconMap.get(items[position]) != null) {
            imageView.setImageResource(iconMap.get(items[position]));
        }
        return convertView;
    }


}
