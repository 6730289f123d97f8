/*
 * Sign-in stand-in: the sign-in library's preferences, one local preferences file.
 */
package com.cydelor.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
