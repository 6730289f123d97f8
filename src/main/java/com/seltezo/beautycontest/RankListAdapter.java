/*
 * Shows a ranked list of contest works in a RecyclerView, each card sized from the screen width.
 * It loads the work image and the author's head image with Glide and marks the rank by position.
 * onCreateViewHolder hands off to createRankHolder, which inflates the card and fixes its size,
 * and onBindViewHolder hands off to bindRankItem, which fills the card and wires its clicks. Taps
 * go to the listener from setListener with a code for the tapped part and the item position. The
 * list given to the constructor is kept by reference, not copied.
 */
package com.seltezo.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cam001.util.DensityUtil;
import com.cam001.util.NumberFormatUtil;
import com.cam001.selfie.R;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.selfie.BorderTransformation;
import com.cydelor.common.utils.DisplayUtil;

import java.util.List;

public class RankListAdapter  extends RecyclerView.Adapter<RankListAdapter.RankViewHolder>{

    private Context context = null;
    private List<DetailWorkInfo> works = null;
    /**
     * Medal drawables for ranks one to three; the last entry is shared by every rank from four
     * onward.
     */
    private int[] rankIcons = new int[] {R.drawable.bct_rank_first, R.drawable.bct_rank_second, R.drawable.bct_rank_third, R.drawable.bct_rank_other};
    /**
     * Built once in the constructor and applied to every head image, using the white color and a
     * width of dpToPx(context, 1).
     */
    private BorderTransformation borderTransform = null;

    public RankListAdapter(Context context,List<DetailWorkInfo>list){
        this.context = context;
        this.works = list;
        borderTransform = new BorderTransformation(context, context.getResources().getColor(R.color.white), DisplayUtil.dpToPx(context, 1));
    }


    /**
     * Holds the views of one card. createRankHolder finds them once and passes them in, so binding
     * does no view lookups.
     */
    public static class RankViewHolder extends RecyclerView.ViewHolder {

        ImageView contentImage = null;
        ImageView topThreeImage = null;
        ImageView afterThreeImage = null;
        TextView likesText = null;
        TextView rankText = null;
        ImageView headIcon = null;
        RelativeLayout bottomHeadLayout = null;

        public RankViewHolder(View view
                 ,RelativeLayout bottomLayout,ImageView headIcon
                 ,ImageView contentImage, TextView likesText
                 ,TextView rankText, ImageView topThreeImage
                 ,ImageView afterThreeImage) {
            super(view);
            bottomHeadLayout = bottomLayout;
            this.headIcon = headIcon;
            this.contentImage = contentImage;
            this.likesText=likesText;
            this.rankText = rankText;
            this.topThreeImage = topThreeImage;
            this.afterThreeImage = afterThreeImage;
        }
    }

    public RankViewHolder createRankHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the root's XML layout params, so
        // applyItemLayoutParams below sets the card size explicitly.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_ranklist_small_item,null);

        ImageView contentImage = (ImageView) v.findViewById(R.id.iv_content);
        RelativeLayout bottomHeadLayout = (RelativeLayout)v.findViewById(R.id.bottom_head_rl);
        ImageView headIcon = (ImageView) v.findViewById(R.id.civ_head_icon);
        TextView likesText = (TextView)v.findViewById(R.id.tv_likes);
        TextView rankText = (TextView)v.findViewById(R.id.tv_rank);
        ImageView afterThreeImage = (ImageView)v.findViewById(R.id.iv_rank_afterthree);
        ImageView topThreeImage = (ImageView)v.findViewById(R.id.iv_rank_topthree);

        RankViewHolder nvh = new RankViewHolder(v,bottomHeadLayout,headIcon
                ,contentImage,likesText,rankText,topThreeImage,afterThreeImage);
        applyItemLayoutParams(context,v);
        return nvh;
    }

    /**
     * Returns the same width and height that applyItemLayoutParams gives each card, for callers
     * that need the card size without having a view.
     */
    public Point getItemSize() {
        int spacingSize = DensityUtil.dp2px(context, 16.f);
        // Evaluated as (spacingSize * 5) / 2 in integer math: two and a half spacings are taken
        // off the screen width before it is halved for two columns.
        int width = (context.getResources().getDisplayMetrics().widthPixels - spacingSize * 5/2)/2;
        width += DensityUtil.dp2px(context,10);
        int height = (int) (width/ 0.75F);

        return new Point(width,height);
    }

    /**
     * Suppose dp2px gives 48 for 16 and 30 for 10 on a 1080-pixel-wide screen. Then 48 * 5 / 2 =
     * 120, (1080 − 120) / 2 = 480, plus 30 gives 510 wide, and 510 / 0.75 gives 680 high, a 3:4
     * card.
     */
    public void applyItemLayoutParams(Context context,View view) {
        int spacingSize = DensityUtil.dp2px(context, 16.f);
        int width = (context.getResources().getDisplayMetrics().widthPixels - spacingSize * 5 / 2)/2;
        int height;

        width += DensityUtil.dp2px(context, 10); //for itemspacing
        height = (int) (width/ 0.75F);

        // RecyclerView.LayoutParams are used so the RecyclerView takes them as the item's own
        // params.
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    public void bindRankItem(RankViewHolder holder,final int position) {
        // A card whose layout has no content image is left unbound.
        if(holder.contentImage == null){
            return ;
        }

        DetailWorkInfo workInfo = works.get(position);
        Glide.with(context). load(workInfo.getImgUrl())
                .apply(new RequestOptions().placeholder(R.drawable.ic_browse_default_34)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.contentImage);



        // The head image has no placeholder and goes through the shared border transform.
        Glide.with(context). load(workInfo.getHeadImg())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(borderTransform))
                .into(holder.headIcon);

        // Code 0 reports a tap on the work image, with the position captured when the card was
        // bound.
        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener !=null){
                    listener.onItemClick(0, position);
                }
            }
        });

        // Code 2 reports a tap on the author's head area at the bottom of the card.
        holder.bottomHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener !=null){
                    listener.onItemClick(2, position);
                }
            }
        });

        holder.likesText.setText(NumberFormatUtil.formatCount(workInfo.getLikeNum()));

        // Positions 0 to 2 use their own medal. Any later position uses the last entry, so
        // position 5 takes rankIcons[3].
        int rankIconId = rankIcons[position<3?position:rankIcons.length-1];

        // The top three show only the medal image. Later ranks show the shared icon plus a text
        // rank: the one-based position followed by "th", so position 3 shows "4th". Both branches
        // set every visibility, because a recycled holder may still carry the other state.
        if(position<3){
            holder.topThreeImage.setImageResource(rankIconId);
            holder.topThreeImage.setVisibility(View.VISIBLE);
            holder.afterThreeImage.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.GONE);
        }else {

            holder.afterThreeImage.setImageResource(rankIconId);
            holder.topThreeImage.setVisibility(View.GONE);
            holder.afterThreeImage.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(String.valueOf(position+1)+"th");
        }

    }



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return works==null?0:works.size();
    }


//OnClick Resp
//-----------------------------------------------------

    //region Listener 回调监听
    private OnRankItemClickListener listener = null;
    /**
     * Replaces any earlier listener. Passing null stops click reports, because each click handler
     * checks the listener first.
     */
    public void setListener(OnRankItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        bindRankItem(holder,position);
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankHolder(parent,viewType);
    }
}
