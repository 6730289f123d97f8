/*
 * An event as the events server describes it in JSON. The fields are filled from the "events" list
 * of EventLoader's answer.
 */
package com.seltezo.event.data;

/** An event from the events server. Type 1 is the beauty contest; others are web pages (webUrl). */
public class EventItem {
    private int id;
    private String name;
    private int type;
    private String coverUrl;
    private String webUrl;
    /**
     * The last count the server returned for this event.
     */
    private int clickNum;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getClickNum() {
        return clickNum;
    }

    /**
     * The only mutable field, so a click's new count can be stored on the item already shown.
     */
    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    @Override
    public String toString() {
        // For logs only, for example "3 Summer type 1 clicks 12".
        return id + " " + name + " type " + type + " clicks " + clickNum;
    }
}
