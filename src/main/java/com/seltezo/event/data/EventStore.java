/*
 * A thin wrapper around the private "event_store" SharedPreferences file. Every instance over the
 * same Context reads and writes the same keys, so a new EventStore can be created wherever one is
 * needed.
 */
package com.seltezo.event.data;

import android.content.Context;
import android.content.SharedPreferences;

/** What the app keeps about events: the NEW! marker under the event's name, and its click count. */
public class EventStore {
    private final SharedPreferences prefs;

    public EventStore(Context context) {
        prefs = context.getSharedPreferences("event_store", Context.MODE_PRIVATE);
    }

    /**
     * True for a key of any type, so an event name that holds an int would still count as present.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        // A missing key reads as "", not null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads through the same preferences
        // already see the new value.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, the same value as a stored zero count.
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
