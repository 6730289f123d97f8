package com.cam001.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import com.cydelor.advanceditor.editbase.util.DeviceUtils;

public class DeviceConfig {

    private static DeviceConfig instance;
    private final Context context;

    private DeviceConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceConfig(context);
        }
        return instance;
    }

    /** The store the app was installed from; empty when unknown. */
    @SuppressWarnings("deprecation")
    public String getChannel() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }

    /** The country of the SIM's network, else of the locale (upper-case ISO code). */
    public String getCountry() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        return (TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country).toUpperCase(Locale.US);
    }

    /** 2 for a high-end device, 1 for a medium one, else 0. */
    public int getDeviceLevel() {
        return DeviceUtils.isHighDevice() ? 2 : DeviceUtils.isMediumDevice() ? 1 : 0;
    }
}
