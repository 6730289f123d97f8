/*
 * The base WebViewClient for the app's web pages; on its own it keeps WebViewClient's default
 * behaviour.
 */
package com.seltezo.event;

import android.content.Context;
import android.webkit.WebViewClient;

/** The app's web pages' client; screens override what they show while a page loads. */
public class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient(Context context) {
    }
}
