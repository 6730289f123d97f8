/*
 * Callers check canRequestThisTime and then run getAppSign, which blocks on the network; a reply
 * stamps the time and stores the close flag, which closeApp reads, defaulting to false. It shares
 * the "service_reg" prefs file with PushRegServer, under different keys.
 */
package com.cydelor.service.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.service.config.ServiceConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app switch: the service can tell this app (by package and version) to close. The answer is
 * kept; the service is asked at most once a day.
 */
public class AppRegServer {

    /**
     * 86,400,000 ms; PushRegServer uses it as well.
     */
    static final long DAY = 24 * 3600 * 1000L;
    private final Context context;
    private final SharedPreferences prefs;

    static class Answer {
        /**
         * Gson leaves it false when the answer lacks the field.
         */
        boolean close;
    }

    public AppRegServer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("service_reg", Context.MODE_PRIVATE);
    }

    public boolean canRequestThisTime() {
        // A missing stamp reads as 0, so the first check always passes.
        return System.currentTimeMillis() - prefs.getLong("app_sign_time", 0L) >= DAY;
    }

    /** Asks the service for this app's switch and keeps it. */
    public void getAppSign() {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        try {
            // If looking up the package info throws, the version is sent as "0".
            params.put("version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (Exception e) {
            params.put("version", "0");
        }
        Answer answer = JsonUtils.fromJson(ServiceConfigManager.request("service/appSwitch", params), Answer.class);
        // A null answer, from a failed request or unparsable text, leaves the stamp unset, so the
        // next check allows an immediate retry.
        if (answer != null) {
            prefs.edit().putLong("app_sign_time", System.currentTimeMillis()).apply();
            saveAppSwitch(answer.close);
        }
    }

    public void saveAppSwitch(boolean close) {
        prefs.edit().putBoolean("app_close", close).apply();
    }

    public boolean closeApp() {
        return prefs.getBoolean("app_close", false);
    }
}
