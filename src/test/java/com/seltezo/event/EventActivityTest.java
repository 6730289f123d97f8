/*
 * Drives the event list screen against a local server started before each test and stopped after
 * it. setUp builds the activity, finds its recycler view and polls through waitFor until rows 0
 * and 1 exist and both action layouts have click listeners, so every test starts from a bound,
 * clickable list. row reads view holders by adapter position. waitFor alternates real sleeps with
 * advancing the main looper, so work on other threads and posted main-thread callbacks can both
 * finish.
 */
package com.seltezo.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cam001.selfie.R;
import com.seltezo.beautycontest.ui.RankListActivity;
import com.seltezo.event.data.EventStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    private ReplacementServer server;
    private EventActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, because the activity fetches its list while being
        // set up.
        server = ReplacementServer.start();
        activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        list = activity.findViewById(R.id.event_recycler_view);
        // The list comes from the server; a row's action is bound once its cover has loaded.
        waitFor(() -> row(0) != null && row(1) != null
                && row(0).actionLayout.hasOnClickListeners() && row(1).actionLayout.hasOnClickListeners());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null when no view holder is attached at that position, for example before layout or
     * after the row scrolls off.
     */
    private EventRecyclerAdapter.EventViewHolder row(int position) {
        return (EventRecyclerAdapter.EventViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Never fails by itself: after 10 seconds it just returns, so the assertions that follow each
     * call report the timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep lets background threads progress; idleFor then runs main-looper tasks due
            // within the next 20 ms, delayed ones included.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void opensAPageEventClearingItsNewMarkAndKeepsItsClickCount() throws Exception {
        // A second store over the same context, read after the click to see what the activity
        // wrote.
        EventStore store = new EventStore(activity);
        EventRecyclerAdapter.EventViewHolder row = row(1);
        assertEquals("Summer Selfie", row.title.getText().toString());
        assertEquals("NEW!", row.hotIcon.getText().toString());
        assertEquals("0", row.viewCount.getText().toString());

        row.actionLayout.performClick();

        assertEquals("", row.hotIcon.getText().toString());
        // Only the clicked title's mark is cleared; the other event keeps "NEW!", so marks are
        // kept per title.
        assertEquals("", store.getString("Summer Selfie"));
        assertEquals("NEW!", store.getString("Beauty Contest"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the server base plus event/page with the row's event id, 2 here.
        assertEquals(server.url() + "event/page?id=2", page.getStringExtra("EXTRA_KEY_WEB_URL"));
        assertEquals("Summer Selfie", page.getStringExtra("EXTRA_KEY_EVENT_NAME"));
        // The server counted the click and answered the count, which the row shows and the store keeps.
        waitFor(() -> row.viewCount.getText().toString().equals("1"));
        assertEquals("1", row.viewCount.getText().toString());
        // The click count's key is the title with "clickNum" appended.
        assertEquals(1, store.getInt("Summer SelfieclickNum"));
    }

    @Test
    public void theContestRowOpensItsRouteAlsoAfterScrollingAwayAndBack() throws Exception {
        // A short list without spare rows binds the contest's row to the third event's row and back
        // before the third cover comes: that cover and its action stay off the contest's row.
        list.setItemViewCacheSize(0);
        // A 150-pixel list with no view cache has its holders recycled and rebound on each scroll,
        // which is what puts the contest's row through another event's binding.
        list.getLayoutParams().height = 150;
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 2000);
        list.scrollBy(0, -2000);
        // Used as a plain two-second wait: the condition only turns true at end, so late cover
        // loads land before row 0 is checked.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Beauty Contest", row(0).title.getText().toString());
        row(0).actionLayout.performClick();

        assertEquals(RankListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
