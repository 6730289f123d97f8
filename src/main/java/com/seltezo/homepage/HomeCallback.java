package com.seltezo.homepage;

/** The home screen as its top banner sees it. */
public interface HomeCallback {
    /** Shows the banner at its first page. */
    void showTopBanner();
}
