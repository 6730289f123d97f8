/*
 * Sign-in stand-in: no sign-in service here. The account is a local one that the stand-in sign-in
 * screen (route "login") creates; until then the user is signed out (getUserInfo gives null). The
 * account's uid stays after a sign-out, so the next sign-in is the same account.
 */
package com.seltezo.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.login.UserInfo;

public class LoginManager {

    private static final String PREFS = "login_account";
    private static final String KEY_USER = "user";
    private static final String KEY_UID = "uid";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public UserInfo getUserInfo(Activity activity) {
        return JsonUtils.fromJson(prefs(activity).getString(KEY_USER, null), UserInfo.class);
    }

    /**
     * Signs the local account in (the sign-in screen's work).
     */
    public void signIn(Context context, UserInfo user) {
        prefs(context).edit().putString(KEY_USER, JsonUtils.toJson(user)).putString(KEY_UID, user.uid).apply();
    }

    /**
     * The uid last signed in, kept after a sign-out; null before the first sign-in.
     */
    public String getLastUid(Context context) {
        return prefs(context).getString(KEY_UID, null);
    }

    public static void logout(Activity activity) {
        prefs(activity).edit().remove(KEY_USER).apply();
    }
}
