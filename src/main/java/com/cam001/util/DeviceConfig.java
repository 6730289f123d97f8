/*
 * Keeps per-device settings in the device_config preferences file. It also reads facts about the
 * device from the system: the installer, the network or locale country, and a performance level.
 * One shared instance serves every caller. Every getter and setter goes through prefs(), so values
 * persist across launches, and setters write asynchronously with apply.
 */
package com.cam001.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;

import com.cydelor.advanceditor.editbase.util.DeviceUtils;

/** What is known about this device: its screen, its country and the countries the service lists. */
public class DeviceConfig {

    private static DeviceConfig instance;
    private Context context;
    public int screenWidth;

    public static synchronized DeviceConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceConfig();
        }
        // Rebinds to the application context on every call, so the shared instance never keeps an
        // activity alive. getInstance must run before any other method, because context starts out
        // null.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("device_config", Context.MODE_PRIVATE);
    }

    /** The country the push service placed this device in; empty until it answered. */
    public String getCountryCode() {
        return prefs().getString("country_code", "");
    }

    public void setCountryCode(String countryCode) {
        prefs().edit().putString("country_code", countryCode).apply();
    }

    /** Countries where the app asks for no rating. */
    public HashSet<String> getBlackCountrySet() {
        // Returns a fresh copy, so callers may change it without touching the set held by the
        // preferences. It is empty when nothing was stored.
        return new HashSet<>(prefs().getStringSet("black_countries", new HashSet<String>()));
    }

    public void setBlackCountrySet(HashSet<String> countries) {
        prefs().edit().putStringSet("black_countries", countries).apply();
    }

    public boolean isPermissionGuideEnabled() {
        return prefs().getBoolean("permission_guide", true);
    }

    public void setPermissionGuideEnabled(boolean enabled) {
        prefs().edit().putBoolean("permission_guide", enabled).apply();
    }

    public boolean isDeveloperHintEnabled() {
        return prefs().getBoolean("developer_hint", true);
    }

    public void setDeveloperHintEnabled(boolean enabled) {
        prefs().edit().putBoolean("developer_hint", enabled).apply();
    }

    /** The store the app was installed from; empty when unknown. */
    @SuppressWarnings("deprecation")
    public String getChannel() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A null installer, as for an app not installed through a store, becomes an empty string.
        return installer != null ? installer : "";
    }

    /** The country of the SIM's network, else of the locale (upper-case ISO code). */
    public String getCountry() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If there is no TelephonyManager or the network country is empty, the default locale's
        // country is used instead.
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        // Locale.US keeps the upper-casing free of language-specific rules. Example: a network
        // value of "us" becomes "US".
        return (TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country).toUpperCase(Locale.US);
    }

    /** 2 for a high-end device, 1 for a medium one, else 0. */
    public int getDeviceLevel() {
        // The high check runs first, so a device that passes both checks counts as 2.
        return DeviceUtils.isHighDevice() ? 2 : DeviceUtils.isMediumDevice() ? 1 : 0;
    }
}
