/*
 * Base for the app's screens: onCreate initialises AppSettings and builds an AppInfo. A
 * main-looper handler routes messages to handleMessage and then to the overridable
 * onHandleMessage. handleActivityResult forwards purchase results to the billing fragment found by
 * tag.
 */
package com.cam001.selfie;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cam001.base.InAppBillingLifeCycleFragment;

/**
 * The app's screens: the settings, and a main-thread handler whose messages reach handleMessage,
 * then onHandleMessage.
 */
public class BaseActivity extends Activity {

    protected AppSettings appSettings;

    protected AppInfo appInfo;

    /**
     * Bound to the main looper, so messages are handled on the UI thread whatever thread sends
     * them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = AppSettings.getInstance();
        // Repeats the application's init; it keeps only the application context, so passing the
        // activity holds nothing of it.
        appSettings.init(this);
        appInfo = new AppInfo(getApplicationContext());
    }

    public void handleMessage(Message msg) {
        onHandleMessage(msg);
    }

    protected void onHandleMessage(Message msg) {
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Hands a purchase result to the billing of a subscription dialog opened on this screen.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing fragment gives null, which fails the instanceof check, so the result then goes
        // nowhere.
        Fragment fragment = getFragmentManager().findFragmentByTag(AppSettings.getBillingFragmentTag());
        if (fragment instanceof InAppBillingLifeCycleFragment) {
            ((InAppBillingLifeCycleFragment) fragment).handleActivityResult(requestCode, resultCode, data);
        }
    }

    /** The app's context and whether the user is premium (subscribed). */
    public static class AppInfo {
        public final Context context;

        AppInfo(Context context) {
            this.context = context;
        }

        public boolean isPremium() {
            // Read from the preferences on each call, so it follows setVip at once.
            return AppSettings.getInstance().isVip();
        }
    }
}
