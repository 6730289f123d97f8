package com.seltezo.advanceeditor.adapter.background;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cam001.selfie.R;
import com.cydelor.common.utils.ScreenUtils;

/**
 * The backgrounds of the cut-out editor (R.array.cut_backgrounds); a tap hands the picked one on.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {

    private final int[] backgrounds;
    private OnBackgroundSelectListener listener;

    /**
     * Resource ids are read once here; entries that are not resources come back as 0.
     */
    public BackgroundAdapter(Context context) {
        TypedArray array = context.getResources().obtainTypedArray(R.array.cut_backgrounds);
        backgrounds = new int[array.length()];
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i] = array.getResourceId(i, 0);
        }
        // A TypedArray must be recycled once read.
        array.recycle();
    }

    public void setOnBackgroundSelectListener(OnBackgroundSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // 56 dp, with margins of an eighth: at density 2 that is 112 px cells with 14 px margins.
        int size = ScreenUtils.dp2px(parent.getContext(), 56);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(size / 8, size / 8, size / 8, size / 8);
        image.setLayoutParams(lp);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.image.setImageResource(backgrounds[position]);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, not bind time, since items may have moved;
                // NO_POSITION, seen during layout changes, is ignored.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // Each tap decodes the full resource into a new bitmap on the main thread and
                    // hands it to the listener with its position.
                    listener.onBackgroundSelected(BitmapFactory.decodeResource(v.getResources(),
                            backgrounds[position]), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return backgrounds.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
