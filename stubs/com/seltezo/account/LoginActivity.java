/*
 * Sign-in stand-in: the sign-in screen (route "login"). No sign-in service here: "Sign in" signs a
 * local account in (the uid last signed in is kept, also after a sign-out; the token is always new)
 * and returns RESULT_OK; "Cancel" returns RESULT_CANCELED.
 */
package com.seltezo.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cam001.selfie.R;
import com.cydelor.login.UserInfo;

import java.util.UUID;

@com.cam001.selfie.route.Activity(path = "login")
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button signIn = new Button(this);
        signIn.setId(R.id.login_sign_in);
        signIn.setText(R.string.login_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo user = LoginManager.getInstance().getUserInfo(LoginActivity.this);
                if (user == null) {
                    user = new UserInfo();
                    String uid = LoginManager.getInstance().getLastUid(LoginActivity.this);
                    user.uid = uid != null ? uid : UUID.randomUUID().toString();
                    user.userName = getString(R.string.login_local_user);
                }
                user.token = UUID.randomUUID().toString();
                LoginManager.getInstance().signIn(LoginActivity.this, user);
                setResult(RESULT_OK);
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText(R.string.login_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(signIn);
        layout.addView(cancel);
        setContentView(layout);
    }
}
