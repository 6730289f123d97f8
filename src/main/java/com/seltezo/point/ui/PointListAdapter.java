/*
 * The adapter for the points shop grid. It makes one card per item, each filling its grid cell
 * with 8dp margins. Colours follow the item's position, so the same item keeps its colour in the
 * grid and in getCardColor. Each item gives its own span size to the GridLayoutManager through
 * getSpanSizeLookup. A tap is reported to the listener with the card's current adapter position.
 */
package com.seltezo.point.ui;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.common.adapter.SpanSizeItem;
import com.cydelor.common.adapter.listener.OnItemClickListener;
import com.cydelor.common.utils.ScreenUtils;
import com.seltezo.point.presenter.PointResourceInfo;

import java.util.List;

/**
 * The shop grid: one card a product, coloured in turn blue, green, red, yellow; a product without
 * price or days is a placeholder card without texts.
 */
public class PointListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The colour keys cycle through the list: positions 0 to 3 use these in order, and position 4
     * starts again at blue.
     */
    private static final String[] COLORS = {"blue", "green", "red", "yellow"};
    private final Activity activity;
    private final List<PointResourceInfo> items;
    private OnItemClickListener listener;

    public PointListAdapter(Activity activity, List<PointResourceInfo> items, RecyclerView recyclerView) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The "_big" colour key of the item's card (for the exchange screen), or null for an item not
     * in the list.
     */
    public String getCardColor(SpanSizeItem item) {
        int position = items.indexOf(item);
        return position < 0 ? null : COLORS[position % COLORS.length] + "_big";
    }

    /**
     * The GridLayoutManager must use this lookup, otherwise every card takes one span regardless
     * of its item.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).getSpanSize();
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PointListCardItemView card = new PointListCardItemView(activity);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = ScreenUtils.dp2px(activity, 8);
        // The same 8dp margin on every side gives 16dp between neighbouring cards.
        lp.setMargins(margin, margin, margin, margin);
        card.setLayoutParams(lp);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(card) {
        };
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, because the holder may have been
                // rebound or removed since it was created. NO_POSITION is skipped while the layout
                // is changing.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PointListCardItemView card = (PointListCardItemView) holder.itemView;
        PointResourceInfo info = items.get(position);
        card.setBackgroundColor(COLORS[position % COLORS.length]);
        // A zero in either price or days makes the card a placeholder without texts.
        if (info.priceNum == 0 || info.dayNum == 0) {
            card.hideDetails();
        } else {
            // The days and price go in as strings, days first.
            card.setName("" + info.dayNum, "" + info.priceNum);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
