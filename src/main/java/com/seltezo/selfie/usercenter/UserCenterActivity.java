/*
 * Shows the user_name extra in one large text view; without the extra the text stays empty.
 */
package com.seltezo.selfie.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The user center in its plainest form: the signed-in user's name it was handed. */
public class UserCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setTextSize(22);
        name.setText(getIntent().getStringExtra("user_name"));
        setContentView(name);
    }
}
