/*
 * Feeds a RecyclerView a list of matched users, preceded by one header row with a like counter
 * whenever likeCount is nonzero. getItemCount, getItemViewType and onBindViewHolder share one
 * layout rule: with a nonzero count, position 0 is the header (type 0) and each later position
 * maps to users index position minus one. User rows show an avatar, a super-like mark and a
 * new-message mark, and get click, long-click and touch listeners. The header shows the count and
 * animates it when it differs from the value shown at the last bind. setUsers, prependUsers and
 * setLikeCount change the data and notify the view.
 */
package com.cydelor.challenge.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.widget.CustomCircleImageView;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.ImageLoader;

import java.util.List;

/**
 * matchlist adapter
 */
public class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MatchUser> users;
    /**
     * Zero hides the header row and any other value shows it; setLikeCount keeps it non-negative.
     */
    private long likeCount;
    /**
     * Shared across header binds and built lazily against the bound holder's countText; it is
     * reset to null when the count is unchanged, so the next bind builds it again for the current
     * holder.
     */
    private AnimatorSet likeAnimatorSet;

    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    /**
     * Raw screen coordinates of the last touch on any user row, written by the touch listener and
     * read by the long-click callback.
     */
    public float touchX = 0f;
    public float touchY = 0f;

    public MatchListAdapter(Context context, List<MatchUser> users) {
        super();
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a user row and every other type is the like-count header.
        if (viewType == 1) {
            return new UserViewHolder(ScreenUtils.inflate(parent.getContext(), R.layout.item_user_in_match_list));
        } else {
            return new LikeTipViewHolder(ScreenUtils.inflate(parent.getContext(), R.layout.item_user_in_match_like_tip));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d("ViewHolder", "onBindViewHolder: position = " + position + ", viewType = " + getItemViewType(position));
        if (holder instanceof UserViewHolder) {

            final UserViewHolder userHolder = (UserViewHolder) holder;
            // With the header shown, adapter positions are one ahead of list indexes, e.g.
            // likeCount 5 and position 3 read users.get(2).
            if (likeCount != 0) {
                position--;
            }

            // With an empty list the row is left as it was bound before, because nothing is set on
            // it.
            if (CollectionUtils.isEmpty(users) || null == users.get(position)) {
                return;
            }

            final MatchUser user = users.get(position);

            // The click callbacks report this list index, not the adapter position, so it goes
            // stale when rows shift unless the row is bound again.
            final int finalPosition = position;
            if (onItemClickListener != null) {
                userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second argument 1 marks a user row; the header click sends index -1
                        // with 0.
                        onItemClickListener.onItemClick(finalPosition, 1);
                    }
                });
            }

            if (onItemLongClickListener != null) {
                userHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClickListener.onItemLongClick(finalPosition, touchX, touchY);
                        return true;
                    }
                });
            }
            // Returning false leaves the event unconsumed, so the click and long-click listeners
            // still fire after the coordinates are recorded.
            userHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    touchX = e.getRawX();
                    touchY = e.getRawY();
                    return false;
                }
            });

            // The row's avatar tag names the image it shows now, so a load for an earlier user of a
            // recycled row is dropped.
            userHolder.avatar.setTag(user.getHeadImageUrl());
            // A list holding only a user with uid "-1" shows an add icon when there are no likes,
            // and hides the avatar when the header is shown.
            if (users.size() == 1 && "-1".equals(users.get(position).uid)) {
                if (likeCount == 0) {
                    userHolder.avatar.setVisibility(View.VISIBLE);
                    userHolder.avatar.setImageResource(R.drawable.sc_icon_add_round);
                } else {
                    userHolder.avatar.setVisibility(View.GONE);
                }
            } else {
                userHolder.avatar.setVisibility(View.VISIBLE);
                // The placeholder stays visible until the bitmap arrives, and also stays if
                // loading fails, since onFailed does nothing.
                userHolder.avatar.setImageResource(R.drawable.placehold_image_150);

                ImageLoader.with(userHolder.itemView.getContext())
                        .load(user.getHeadImageUrl())
                        .scale(BitmapServerUtil.Scale.C_100_100)
                        .listener(new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap, String url) {
                                //判断是否是要显示的图片
                                if(url.equals(userHolder.avatar.getTag())){
                                    userHolder.avatar.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        }).submit();
            }



            // Only likeState 2 shows the super-like icon; any other value hides it.
            if (user.likeState == 2) {
                userHolder.superLikeIcon.setVisibility(View.VISIBLE);
            } else {
                userHolder.superLikeIcon.setVisibility(View.GONE);
            }

            // Shown only while hasJustBeenAdd is set; the explicit GONE clears the mark left on a
            // recycled row.
            userHolder.newMessageTip.setVisibility(user.hasJustBeenAdd ? View.VISIBLE : View.GONE);
        } else {
            final LikeTipViewHolder likeHolder = (LikeTipViewHolder) holder;
            if (likeAnimatorSet == null) {
                ObjectAnimator scaleX, scaleY;
                // Both axes grow from 1 to 2 and back to 1 over 600 ms, played together.
                scaleX = ObjectAnimator.ofFloat(likeHolder.countText, "scaleX", 1, 2, 1).setDuration(600);
                scaleY = ObjectAnimator.ofFloat(likeHolder.countText, "scaleY", 1, 2, 1).setDuration(600);
                likeAnimatorSet = new AnimatorSet();
                likeAnimatorSet.playTogether(scaleX, scaleY);
            }

            // The count shown at the last bind is kept in countText's tag; with no tag yet the
            // current count is used, so the first bind never animates. E.g. tag 3 and likeCount 5
            // start the animation, while tag 5 and likeCount 5 take the reset branch.
            long previousLikeCount = (likeHolder.countText.getTag() == null ? likeCount : (Long) likeHolder.countText.getTag());

            // Counts above 99 read "99+"; smaller ones get a leading plus, e.g. 7 shows "+7".
            likeHolder.countText.setText(likeCount > 99 ? "99+" : "+" + likeCount);
            likeHolder.countText.setTag(likeCount);
            if (previousLikeCount != likeCount) {//数字改变再开始动画
                likeAnimatorSet.start();
            } else {
                // Cancelling and setting the scale back to 1 keeps a recycled header from staying
                // enlarged mid-animation.
                likeAnimatorSet.cancel();
                likeHolder.countText.setScaleX(1);
                likeHolder.countText.setScaleY(1);
                likeAnimatorSet = null;
            }

            // The cast expects the icon's drawable to be an AnimationDrawable; a null drawable is
            // skipped.
            AnimationDrawable animation = (AnimationDrawable) likeHolder.icon.getDrawable();
            if (animation != null) {
                animation.start();
            }

            likeHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(-1, 0);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 4 users with likeCount 2 give 5 rows; an empty or null list with likeCount 2 gives
        // 1 row, the header alone.
        if (likeCount == 0) {
            return CollectionUtils.isEmpty(users) ? 0 : users.size();
        } else {
            return CollectionUtils.isEmpty(users) ? 1 : 1 + users.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (likeCount == 0) {
            return 1;
        } else {
            if (position == 0) {
                return 0;//0表示头部的计数器布局
            } else {
                return 1;
            }
        }
    }

    /**
     * Replaces the held list itself and rebinds every row.
     */
    public void setUsers(List<MatchUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void prependUsers(List<MatchUser> users) {
        // This mutates the list held by the adapter, so that list must be non-null and modifiable.
        // The insert notification starts after the header when the header is shown; the rows
        // after it are bound again, as their click listeners hold their index.
        this.users.addAll(0, users);
        notifyItemRangeInserted(likeCount != 0 ? 1 : 0, users.size());
        // E.g. header shown, 3 users, 2 prepended: rows 1–2 are inserted and rows 3–5 are marked
        // changed.
        notifyItemRangeChanged((likeCount != 0 ? 1 : 0) + users.size(), this.users.size() - users.size());
    }

    public void setLikeCount(long count) {
        // Negative counts are ignored; zero hides the header.
        if (count < 0)
        {
            return;
        }
        this.likeCount = count;
        // Showing or hiding the header moves every position, so every row is rebound.
        notifyDataSetChanged();
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Looks up the row's views once so that each bind reuses them.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        CustomCircleImageView avatar;
        ImageView superLikeIcon;
        ImageView newMessageTip;

        public UserViewHolder(View view) {
            super(view);
            avatar = (CustomCircleImageView) view.findViewById(R.id.riv_image_user_photo);
            superLikeIcon = (ImageView) view.findViewById(R.id.iv_super_like);
            newMessageTip = (ImageView) view.findViewById(R.id.iv_new_message_tips);
        }
    }

    /**
     * Holds the header's count text and animated icon.
     */
    public static class LikeTipViewHolder extends RecyclerView.ViewHolder {
        TextView countText;
        ImageView icon;

        public LikeTipViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_match_like_number_bg);
            countText = (TextView) view.findViewById(R.id.tv_match_list_like_number);
        }

    }
}
