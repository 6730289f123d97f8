/*
 * Supplies fixed-size cards to the horizontal RecyclerView at the top of the subscription screen.
 * Each card is inflated at a width derived from the screen width and a 260:350 shape, and is bound
 * from the items array. The decoration from createItemDecoration spaces the cards, with end
 * margins chosen by comparing each position with items.length.
 */
package com.seltezo.selfie.subscribe;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.util.DeviceUtils;
import com.cam001.util.DensityUtils;
import com.cam001.selfie.R;

public class TopImageAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    public TopImageAdapter(Context cx) {
        context = cx;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each entry holds string resource ids for the name and description and a drawable id for the
     * image; getItemCount and the decoration both read the array's length.
     */
    private TopImageItem[] items = new TopImageItem[] {};

    class TopImageItem {
        int name;
        int imageResId;
        int description;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.purchase_top_image_item, null);
        // Example: if the screen width minus the 40 dp value is 960 px, a card is 384 px wide and
        // 384 × 350 / 260 = 516 px high.
        float screenWidth = DeviceUtils.getScreenWidth() - DensityUtils.dp2px(context, 40.0f);
        int itemWidth = (int) (screenWidth / 2.5f);
        int itemHeight = (int) (itemWidth / (260 / 350f));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        v.setLayoutParams(params);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The range check skips binding for any position outside the array.
        if (holder instanceof ItemViewHolder && position >= 0 && position < items.length) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.image.setBackgroundResource(items[position].imageResId);
            vh.name.setText(items[position].name);
            vh.description.setText(items[position].description);
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView description;
        public ItemViewHolder(View item) {
            super(item);
            image = (ImageView) item.findViewById(R.id.item_image);
            name = (TextView) item.findViewById(R.id.item_name);
            description = (TextView) item.findViewById(R.id.item_description);
        }
    }

    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first card gets 20 left and 5 right, the last gets 5 and 20, and the others
                // get 5 on each side, so neighbouring cards sit 10 apart. With a single item the
                // first branch wins, so its right margin is 5.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.left = DensityUtils.dp2px(context, 20.0f);
                    outRect.right = DensityUtils.dp2px(context, 5.0f);
                } else if (position == items.length - 1) {
                    outRect.left = DensityUtils.dp2px(context, 5.0f);
                    outRect.right = DensityUtils.dp2px(context, 20.0f);
                } else {
                    outRect.left = DensityUtils.dp2px(context, 5.0f);
                    outRect.right = DensityUtils.dp2px(context, 5.0f);
                }
            }
        };
    }
}
