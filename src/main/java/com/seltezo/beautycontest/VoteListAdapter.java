/*
 * Shows contest works as full-width cards in a RecyclerView, loading each image with Glide. The
 * constructor copies the given works into the adapter's own list. getWorks hands out that same
 * list, so changes made through it alter what the adapter shows. Each holder also has like,
 * dislike and shade views, which showVote drives from a swipe share.
 */
package com.seltezo.beautycontest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cam001.util.DensityUtil;
import com.cam001.selfie.R;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.ArrayList;
import java.util.List;

public class VoteListAdapter extends RecyclerView.Adapter<VoteListAdapter.VoteViewHolder>{

    private Context context = null;
    /**
     * Never null: it starts empty, and a null list passed to the constructor leaves it empty.
     */
    private List<DetailWorkInfo> works = new ArrayList<>();

    public VoteListAdapter(Context context, List<DetailWorkInfo> works) {
        this.context = context;
        if(works != null){
            this.works.addAll(works);
        }
    }


    @Override
    public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_vote_item,parent,false);
        // The size is computed from the adapter's own context, not the parent's.
        applyItemLayoutParams(this.context,root);
        return new VoteViewHolder(root);
    }

    /**
     * Width is the screen width minus dp2px(16) on each side, and height is width / 0.75. If dp2px
     * gives 48, a 1080-pixel screen yields 984 by 1312.
     */
    public void applyItemLayoutParams( Context context, View view) {
        int paddingLeft = DensityUtil.dp2px(context,16.f);
        int paddingRight = DensityUtil.dp2px(context,16.f);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        width -= paddingLeft + paddingRight;
        int height = (int) (width / 0.75F);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }


    @Override
    public void onBindViewHolder(VoteViewHolder holder, int position) {
        ImageView imageView = holder.avatarView;
        DetailWorkInfo work = works.get(position);
        // The placeholder shows while the image loads, and dontAnimate drops Glide's transition
        // when it arrives.
        Glide.with(context)
                .load(work.getImgUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_defualt_banner)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()).into(imageView);
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    public List<DetailWorkInfo> getWorks() {
        return works;
    }

    public DetailWorkInfo getFirstWork() {
        // Returns null instead of throwing when the list is empty.
        return works.isEmpty()?null:works.get(0);
    }

    //------------------------------------------------
    //------------------------------------------------

    public static class VoteViewHolder extends RecyclerView.ViewHolder{

        /**
         * Overlay whose alpha showVote sets from the size of the swipe.
         */
        View alphaView = null;
        ImageView avatarView ;
        ImageView likeView;
        ImageView dislikeView ;

        VoteViewHolder(View view) {
            super(view);

            alphaView = view.findViewById(R.id.view_alpha_color);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            likeView = (ImageView) view.findViewById(R.id.iv_like);
            dislikeView = (ImageView) view.findViewById(R.id.iv_dislike);
        }

        /**
         * Marks a card moved by this share of the list's width: like to the right, dislike to the
         * left, the shade deeper the further it goes; 0 clears the marks.
         */
        public void showVote(float share) {
            likeView.setVisibility(share > 0 ? View.VISIBLE : View.INVISIBLE);
            dislikeView.setVisibility(share < 0 ? View.VISIBLE : View.INVISIBLE);
            alphaView.setAlpha(Math.min(1f, Math.abs(share)));
        }

    }
}
