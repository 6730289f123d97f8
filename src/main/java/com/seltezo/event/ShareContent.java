/*
 * An immutable value holding the title, text and link that ShareManager puts into a share intent.
 */
package com.seltezo.event;

/** What an event page shares: a title, a text and a link. */
public class ShareContent {
    public final String title;
    public final String text;
    /**
     * ShareManager appends the link to the text with a space in between.
     */
    public final String url;

    public ShareContent(String title, String text, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
    }
}
