/*
 * Shows a list of events as cards, each with a colored placeholder cover, a title, a "hot" label
 * and a view count. onBindViewHolder fills a recycled EventViewHolder from the events list and the
 * per-event values kept in EventStore. It then starts an ImageLoader request for the cover. The
 * action button is enabled only after that cover arrives for a holder still showing the same row.
 * A click clears the "NEW!" label, opens the event through openEvent, and starts an EventLoader
 * fetch. The fetched click count is posted back through the adapter's handler, stored, and shown.
 */
package com.seltezo.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cam001.selfie.route.Router;
import com.cam001.track.TrackUtil;
import com.cam001.util.DensityUtils;
import com.seltezo.event.data.EventItem;
import com.seltezo.event.data.EventLoader;
import com.seltezo.event.data.EventStore;
import com.cydelor.image.loader.ImageLoader;

import java.util.List;

/**
 * RecyclerView Adapter
 */
public class EventRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * List shown by the adapter; setEvents stores the caller's list itself, and clearEvents
     * empties that same object.
     */
    private List<EventItem> events;
    private Activity activity;
    /**
     * Locale language read once at construction and handed to every holder, so a locale change
     * needs a new adapter.
     */
    private String language;
    /**
     * Holds two values per event name: the hot label text under the bare name, and the last loaded
     * click count under name + "clickNum".
     */
    private EventStore eventStore;
    /**
     * Created on the thread that builds the adapter; loader callbacks post their view updates
     * through it.
     */
    private Handler handler;
    private EventLoader eventLoader;
    /**
     * Makes the banner-show event fire at most once per adapter, however often a type-1 row is
     * rebound.
     */
    private boolean bannerShown = false;

    public EventRecyclerAdapter(Activity activity) {
        this.activity = activity;
        this.language = activity.getResources().getConfiguration().locale.getLanguage();
        eventStore = new EventStore(this.activity.getApplicationContext());
        handler = new Handler();
        Log.v("EventRecyViewAdapter", language);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.activity).inflate(R.layout.event_item, parent, false);

        return new EventViewHolder(v, activity, language);
    }

    /**
     * Placeholder backgrounds for covers, picked by position and repeating every six rows.
     */
    private int[] colors = new int[]{Color.parseColor("#d0e8da"),
            Color.parseColor("#92d8d0"),
            Color.parseColor("#e4bf88"),
            Color.parseColor("#f9d9a6"),
            Color.parseColor("#fccbc6"),
            Color.parseColor("#bdcee0")};

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        final EventViewHolder viewHolder = (EventViewHolder) holder;
        viewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Reduces the position modulo colors.length, e.g. position 13 gives 13 - 6 - 6 = 1, the
        // second color.
        int i = position;
        while (i >= colors.length) {
            i -= colors.length;
        }
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        // the cover fills the screen width at a 2:1 ratio
        ViewGroup.LayoutParams params = viewHolder.cover.getLayoutParams();
        params.width = width;
        params.height = width / 2;

        // The color stays visible behind the cover until the bitmap loads.
        viewHolder.cover.setBackgroundColor(colors[i]);
        viewHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

        // A recycled holder may still carry the previous row's look and listener, so the action is
        // reset to its default, inert state here.
        viewHolder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_def);
        viewHolder.actionLayout.setOnClickListener(null);

        trackBannerShow(position);

        // Clears any bitmap left from the row this holder showed before.
        viewHolder.cover.setImageDrawable(null);
        ImageLoader.getInstance().load(this.activity.getApplicationContext(), events.get(position).getCoverUrl(), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String url) {
                // A cover that comes after its holder was bound to another row is dropped, as is its action.
                if (events != null && events.size() > 0 && position < events.size() && !activity.isFinishing()
                        && viewHolder.getAdapterPosition() == position) {
                    viewHolder.cover.setImageBitmap(bitmap);
                    bindActionButton();
                }
            }


            // Switches the action to its normal look and wires clicks; runs only once the matching
            // cover has been set.
            private void bindActionButton() {

                viewHolder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_normal);
                viewHolder.actionLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shows the pressed look for 50 ms as click feedback.
                                viewHolder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_pressed);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHolder.actionLayout.setBackgroundResource(R.drawable.shape_event_action_normal);
                                    }
                                }, 50);
                                // The "NEW!" label is cleared on the first click and stored as
                                // empty, so later binds show nothing.
                                if (eventStore.getString(events.get(position).getName()).equals("NEW!")) {
                                    eventStore.putString(events.get(position).getName(), "");
                                    viewHolder.hotIcon.setText("");
                                }
                                openEvent(position);
                                // A new loader is made on every click and replaces the field's
                                // previous one.
                                eventLoader = new EventLoader(activity.getApplicationContext()) {
                                    @Override
                                    public void onCountLoaded(final int count) {
                                        super.onCountLoaded(count);
                                        if (handler != null)
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Drops zero counts and counts for positions no
                                                    // longer in the list, which can happen if the list
                                                    // shrinks before the result arrives.
                                                    if (events == null || events.size() <= position ||
                                                            count == 0 || viewHolder.viewCount == null) {
                                                        return;
                                                    }
                                                    // Storing the count lets a later bind show it even
                                                    // if the event list is reloaded with a smaller
                                                    // number.
                                                    eventStore.putInt(events.get(position).getName() + "clickNum", count);
                                                    events.get(position).setClickNum(count);
                                                    viewHolder.viewCount.setText(count + "");
                                                }
                                            });
                                    }

                                    @Override
                                    public void onFailed() {
                                        super.onFailed();
                                    }
                                };
                                eventLoader.load(events.get(position).getId());
                            }
                        }
                );

                // A tap on the cover acts exactly like a tap on the action button.
                viewHolder.cover.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewHolder.actionLayout.callOnClick();
                            }
                        });
            }

        });

        viewHolder.title.setText(events.get(position).getName());
        viewHolder.time.setText("06.06-06.18");

        // Empty unless a label was stored for this event name.
        String hotText = eventStore.getString(events.get(position).getName());
        viewHolder.hotIcon.setText(hotText);


        viewHolder.viewLayout.setVisibility(View.VISIBLE);

        // Shows the larger of the stored and the item's own count, e.g. stored 12 and item 9 shows
        // "12".
        int clickNum = eventStore.getInt(events.get(position).getName() + "clickNum");
        int eventClickNum = events.get(position).getClickNum();
        viewHolder.viewCount.setText((clickNum > eventClickNum ? clickNum : eventClickNum) + "");
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Replaces the list reference and redraws every row; the list must not be null, since its size
     * is read first.
     */
    public void setEvents(List<EventItem> events) {
        Log.v("EventRecyViewAdapter", "updateEventList:" + events.size());

        for (EventItem eventItem : events
                ) {
            Log.v("EventRecyViewAdapter", eventItem.toString());

        }
        this.events = events;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying the view.
     */
    public void clearEvents() {
        if (events != null)
            events.clear();
    }

    /**
     * Type 1 events route to "bcthomepage"; all others open EventWebViewActivity with the event's
     * URL and name under request code 1.
     */
    private void openEvent(int position) {
        if (events.get(position).getType() == 1) {
            Router.getInstance().build("bcthomepage").exec(activity);
            TrackUtil.onEvent(activity.getApplicationContext(), "challengeActivity_banner_click");
        } else {
            Intent intent = new Intent(activity, EventWebViewActivity.class);
            intent.putExtra("EXTRA_KEY_WEB_URL", events.get(position).getWebUrl());
            intent.putExtra("EXTRA_KEY_EVENT_NAME", events.get(position).getName());
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Fires the banner-show event only for a type-1 row and only once, guarded by bannerShown.
     */
    private void trackBannerShow(int position) {
        if (events.get(position).getType() == 1 && !bannerShown) {
            TrackUtil.onEvent(activity.getApplicationContext(), "challengeActivity_banner_show");
            bannerShown = true;
        }
    }

    /**
     * Looks up each card's views once, when the holder is created.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView time;
        public TextView hotIcon;
        public TextView viewCount;
        public RelativeLayout actionRelative;
        public RelativeLayout viewLayout;
        public ImageView cover;
        public RelativeLayout actionLayout;
        public View colorLine;
        public boolean loaded = false;

        public EventViewHolder(View itemView, Activity activity, String language) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.event_title);
            time = (TextView) itemView.findViewById(R.id.event_time);
            hotIcon = (TextView) itemView.findViewById(R.id.event_hoticon);
            viewCount = (TextView) itemView.findViewById(R.id.event_view_count);
            viewLayout = (RelativeLayout) itemView.findViewById(R.id.event_view_ll);
            cover = (ImageView) itemView.findViewById(R.id.event_cover_image);
            colorLine = itemView.findViewById(R.id.event_color_line);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.event_action_relativelayout);
            // When the language is "ar", the action area gets a fixed width of 50 dp.
            if (language.equals("ar")) {

                actionLayout.getLayoutParams().width = DensityUtils.dp2px(activity, 50.0F);
            }
            actionRelative = (RelativeLayout) itemView.findViewById(R.id.event_action_relative);

        }
    }


}
