package com.cam001.selfie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.content.res.Resources;

import com.cydelor.billing.util.Purchase;

/**
 * The app's settings, kept in one preferences file. The app's start (or the first screen) gives it
 * the context with init.
 */
public class AppSettings {

    private static AppSettings instance;

    public Context appContext;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private Purchase purchase;

    public static String getBillingFragmentTag() {
        return "billing_fragment";
    }

    /** Subscribed and VIP are one state. */
    public void setSubscribed(boolean subscribed) {
        setVip(subscribed);
    }

    public void setVip(boolean vip) {
        putBoolean("vip", vip);
    }

    public boolean isVip() {
        return getBoolean("vip", false);
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Ads are off once paid for (points exchanged for ad-free time); the exchange screen reads the same key.
     */
    public void setRemoveAd(boolean removeAd) {
        putBoolean("sp_key_vip_ads", removeAd);
    }

    /** Set by the camera view when it opens a camera. */
    public boolean flashSupported;

    /** Degrees added to a camera's picture rotation, for devices whose camera reports it wrong. */
    public int getRotationOffset(int cameraId) {
        return prefs().getInt("rotation_offset_" + cameraId, 0);
    }

    /** The window's height: the display less the navigation bar. */
    public int getViewHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isFrontMirror() {
        return getBoolean("front_mirror", true);
    }

    /** The folder the gallery shows: the device's camera photos (DCIM), where the camera saves too. */
    public String getGalleryFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    /**
     * Width in pixels at which the image server is asked for contest pictures.
     */
    public int imageSize = 720;

    public int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
