/*
 * Shows one text view with the settings title as the whole screen; it offers no options.
 */
package com.seltezo.selfie.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cam001.selfie.R;

/** The settings screen in its plainest form: the home screen only opens it. */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setTextSize(22);
        title.setText(R.string.home_settings);
        setContentView(title);
    }
}
