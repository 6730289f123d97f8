/*
 * Defines what a work's detail screen is told by its presenter: that the sign-in token was
 * rejected, and whether a like went through.
 */
package com.seltezo.beautycontest.ui.mvp.view;

public interface DetailWorkView {

    void onTokenInvalid();

    void onLikeResult(boolean success);
}
