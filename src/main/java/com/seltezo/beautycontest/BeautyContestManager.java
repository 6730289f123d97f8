/*
 * Holds settings and handling shared by the contest screens: a debug flag, the per-campaign
 * submission cap that RankListActivity checks, and the sign-out step every contest screen runs
 * when its token is refused.
 */
package com.seltezo.beautycontest;

import android.app.Activity;
import android.widget.Toast;

import com.cam001.selfie.R;
import com.seltezo.account.LoginManager;

public class BeautyContestManager {

    public static boolean DEBUG = false;

    /**
     * Works one user may submit to one campaign.
     */
    public static final int SUBMIT_LIMIT = 3;

    /**
     * The server no longer takes the account's token: the user is signed out and told to sign in.
     */
    public static void onTokenInvalid(Activity activity) {
        LoginManager.logout(activity);
        Toast.makeText(activity, R.string.bct_sign_in_again, Toast.LENGTH_SHORT).show();
    }
}
