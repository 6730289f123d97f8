/*
 * Singleton over the private preferences file app_settings, plus some values held in memory for
 * this process only. init must run before any preference read or write, since prefs() goes through
 * appContext. The typed getters fall back to a default when a key is unset. The setters write with
 * apply, which returns at once and saves in the background. Screen sizes are read from the system
 * display when the singleton is made.
 */
package com.cam001.selfie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.content.res.Resources;

import com.cydelor.billing.util.Purchase;

import java.io.File;

/**
 * The app's settings, kept in one preferences file. The app's start (or the first screen) gives it
 * the context with init.
 */
public class AppSettings {

    private static AppSettings instance;

    /**
     * Null until init; prefs() and MemoryMonitor both read it.
     */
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
        // Only the application context is kept, so the singleton holds no screen; calling init
        // again just sets the same context.
        appContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        // The file is fetched on each call; the platform caches it, so repeated calls reuse the
        // same data.
        return appContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Kept in memory only; it is never written to the preferences.
     */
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
        // Per-camera key, e.g. camera 1 reads rotation_offset_1; an unset key gives 0.
        return prefs().getInt("rotation_offset_" + cameraId, 0);
    }

    /** The window's height: the display less the navigation bar. */
    public int getViewHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isFrontMirror() {
        return getBoolean("front_mirror", true);
    }

    /** The folder the gallery shows: the device's camera photos (DCIM), where the app saves too (PathUtils). */
    public String getGalleryFolder() {
        // The external storage root joined with the DCIM folder name.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).getPath();
    }

    /**
     * Width in pixels at which the image server is asked for contest pictures.
     */
    public int imageSize = 720;

    /**
     * Taken from the system resources, so it is the whole display, fixed when the singleton is
     * made.
     */
    public int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /** The camera was opened from the home screen. */
    public boolean cameraFromHome;
    /** Push registration was asked for in this process. */
    public boolean pushRegistered;
    public int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /** How far the home screen pulls down: 150 dp. */
    public int maxDragDistance = (int) (150 * Resources.getSystem().getDisplayMetrics().density);

    /** A one-time flag: true until it is put false. */
    public boolean getFlag(String key) {
        return getBoolean(key, true);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** Where a screen left to come back through the home screen; -1 for none. */
    public int getFromType() {
        return prefs().getInt("from_type", -1);
    }

    public int getLaunchCount() {
        return prefs().getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        putInt("launch_count", count);
    }

    public String getLastPhotoPath() {
        return prefs().getString("last_photo_path", null);
    }

    public boolean isEventLogEnabled() {
        return getBoolean("event_log", true);
    }

    /** Off: the app's start goes straight to the camera. */
    public boolean isHomepageEnabled() {
        return getBoolean("setting_homepage", true);
    }

    public void setWatermarkIndex(int index) {
        putInt("watermark_index", index);
    }

    /** Ad-free time is left (setRemoveAd). */
    public boolean hasAdRemain() {
        return getBoolean("sp_key_vip_ads", false);
    }

    /** True once for each new version of the app, per key. */
    public boolean isNewVersion(String key) {
        int version;
        try {
            // The installed versionCode; if the lookup fails, version is 0.
            version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            version = 0;
        }
        // Each key keeps its own stored version, starting at -1: with versionCode 42, the first
        // call finds -1, returns true and stores 42, and later calls return false until the
        // version changes.
        boolean isNew = prefs().getInt("version_" + key, -1) != version;
        putInt("version_" + key, version);
        return isNew;
    }
}
