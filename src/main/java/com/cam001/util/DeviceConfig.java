package com.cam001.util;

import android.content.Context;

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
}
