/*
 * Defines what the personal-work screen is told: that the token was rejected, or the loaded work
 * to show.
 */
package com.seltezo.beautycontest.ui.mvp.view;

import com.seltezo.beautycontest.v2model.infos.PersonalWorkInfo;

public interface PersonalWorkView {

    void onTokenInvalid();

    /**
     * Null when the page could not be loaded.
     */
    void showPersonalWork(PersonalWorkInfo work);
}
