/*
 * getCountryCode sends package, device id and locale to push/register, and only when a country
 * comes back does it stamp the time and hand the country to DeviceConfig. getBlackCountrySet is a
 * separate request with no stamp and no once-a-day limit. It shares the "service_reg" prefs file
 * and the one-day interval with AppRegServer, under its own key. Both calls block on the network.
 */
package com.cydelor.service.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cam001.util.DeviceConfig;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.service.config.ServiceConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers this device for push; the service answers the device's country, and lists the
 * countries where the app asks for no rating. Both go to DeviceConfig; at most once a day.
 */
public class PushRegServer {

    private final Context context;
    private final SharedPreferences prefs;

    static class Answer {
        String country;
        /**
         * One answer type serves both endpoints; each reads only its own field.
         */
        List<String> countries;
    }

    public PushRegServer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("service_reg", Context.MODE_PRIVATE);
    }

    public boolean canRequestThisTime() {
        return System.currentTimeMillis() - prefs.getLong("push_reg_time", 0L) >= AppRegServer.DAY;
    }

    public void getCountryCode() {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        // String.valueOf turns a null device id into the text "null".
        params.put("device", String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        // Locale.toString gives language and country joined by an underscore, such as "en_US".
        params.put("locale", Locale.getDefault().toString());
        Answer answer = JsonUtils.fromJson(ServiceConfigManager.request("push/register", params), Answer.class);
        // A reply without a country does not count as success, so the time is not stamped.
        if (answer != null && answer.country != null) {
            prefs.edit().putLong("push_reg_time", System.currentTimeMillis()).apply();
            DeviceConfig.getInstance(context).setCountryCode(answer.country);
        }
    }

    public void getBlackCountrySet() {
        // With no parameters the request has no query string.
        Answer answer = JsonUtils.fromJson(ServiceConfigManager.request("push/blackCountry", new HashMap<String, String>()), Answer.class);
        if (answer != null && answer.countries != null) {
            // The list is copied into a HashSet, so duplicate countries collapse.
            DeviceConfig.getInstance(context).setBlackCountrySet(new HashSet<>(answer.countries));
        }
    }
}
