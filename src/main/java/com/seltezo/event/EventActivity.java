/*
 * Lists the events from the events server in a vertical RecyclerView. On failure, it shows an
 * error view. EventLoader answers on a network thread, so both answers are posted through handler
 * before any view is touched. Before the adapter is attached, each event name with no entry in
 * EventStore is given the NEW! marker.
 */
package com.seltezo.event;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.seltezo.event.data.EventItem;
import com.seltezo.event.data.EventLoader;
import com.seltezo.event.data.EventStore;

import java.util.List;

/**
 * The events list, from the events server. An event seen for the first time is marked NEW! until
 * it is opened.
 */
public class EventActivity extends BaseActivity {

    private RecyclerView eventList;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // The back image only closes the screen.
        findViewById(R.id.event_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errorView = findViewById(R.id.event_network_error);
        eventList = (RecyclerView) findViewById(R.id.event_recycler_view);
        eventList.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous EventLoader overrides only the list hooks, so the loader's other hooks
        // stay no-ops. loadEvents must be called after the views are found, because the hooks use
        // them.
        new EventLoader(getApplicationContext()) {
            @Override
            public void onEventsLoaded(final List<EventItem> events) {
                // onEventsLoaded runs on OkHttp's thread, and RecyclerView must not be changed
                // there, so the work is posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEvents(events);
                    }
                });
            }

            @Override
            public void onFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list gets no adapter, so only the error view is shown.
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.loadEvents();
    }

    private void showEvents(List<EventItem> events) {
        // The answer can arrive after the user has left. Attaching an adapter to a finishing
        // screen would be wasted work.
        if (isFinishing()) {
            return;
        }
        EventStore store = new EventStore(getApplicationContext());
        for (EventItem event : events) {
            // Only a name with no stored value gets NEW!. Whatever is already stored under that
            // name is kept, so an event seen before is not marked again.
            if (!store.contains(event.getName())) {
                store.putString(event.getName(), "NEW!");
            }
        }
        // The list becomes visible only once the markers are written, so the adapter can read them
        // from the same store.
        EventRecyclerAdapter adapter = new EventRecyclerAdapter(this);
        adapter.setEvents(events);
        eventList.setAdapter(adapter);
    }
}
