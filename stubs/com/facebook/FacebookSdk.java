// Stand-in for the Facebook SDK (sign-in): its application context is the app's.
package com.facebook;

import android.content.Context;

import com.cam001.selfie.AppSettings;

public class FacebookSdk {

    /**
     * Returns the app's context without checking that the SDK was initialized, unlike the Facebook
     * SDK, which throws when it was not.
     */
    public static Context getApplicationContext() {
        return AppSettings.getInstance().appContext;
    }
}
