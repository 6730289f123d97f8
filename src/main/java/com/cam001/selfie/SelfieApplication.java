/*
 * Initialises the settings singleton, then the user and service-config managers, with the
 * application before any screen opens; AppSettings comes first because other code reads its
 * context.
 */
package com.cam001.selfie;

import android.app.Application;

import com.cydelor.challenge.user.UserManager;
import com.cydelor.service.config.ServiceConfigManager;

/** The app's start: what the screens expect before any of them opens. */
public class SelfieApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.getInstance().init(this);
        UserManager.getInstance().init(this);
        ServiceConfigManager.getInstance().init(this);
    }
}
