package com.cam001.selfie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The app's screens: the settings, and a main-thread handler whose messages reach handleMessage,
 * then onHandleMessage.
 */
public class BaseActivity extends Activity {

    protected AppSettings appSettings;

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
        appSettings.init(this);
    }

    public void handleMessage(Message msg) {
        onHandleMessage(msg);
    }

    protected void onHandleMessage(Message msg) {
    }

    public void closeActivity() {
        finish();
    }
}
