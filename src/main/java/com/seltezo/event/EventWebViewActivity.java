/*
 * Opens an event's web page in WebActivity. It maps this screen's extras onto the ones WebActivity
 * reads, then puts the event's name in the title bar.
 */
package com.seltezo.event;

import android.os.Bundle;
import android.widget.TextView;

import com.cam001.selfie.R;

/** An event's page (EXTRA_KEY_WEB_URL) in the web screen, under the event's name. */
public class EventWebViewActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate so they are already on the intent when
        // WebActivity's onCreate runs. "toplayout" is set to true for every event page.
        getIntent().putExtra("load_uri", getIntent().getStringExtra("EXTRA_KEY_WEB_URL")).putExtra("toplayout", true);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("EXTRA_KEY_EVENT_NAME"));
    }
}
