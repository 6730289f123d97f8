/*
 * Exposes device, locale, network, stats and UI actions to page JavaScript through its
 * @JavascriptInterface methods. Those methods run off the main thread, so UI work is posted to the
 * handler or sent as message codes 2 to 5, which WebActivity acts on. detectFaces and
 * getExtraShareCount have no annotation: the page cannot call them, and only WebActivity does.
 */
package com.seltezo.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.cam001.selfie.R;
import com.cam001.stat.StatApi;
import com.cam001.util.DeviceConfig;
import com.cam001.util.DeviceUtil;
import com.cam001.util.ToastUtil;
import com.facebook.FacebookSdk;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.edit.EditBitmap;
import com.cydelor.share.util.NetworkUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

public class WebJsBridge {


    /**
     * Activity and handler must be set before the page calls any method; every UI action goes
     * through the handler.
     */
    public Activity activity;
    public Handler handler;

    public WebJsBridge(Activity act, Handler handler) {
        this.activity = act;
        this.handler = handler;

    }


    /**
     * Detects the faces in the bitmap.
     *
     * @param srcBitmap
     * @return the detected faces
     */
    public FaceInfo[] detectFaces(Bitmap srcBitmap) {
        // release is called right after the face infos are read, so they are fetched first.
        EditBitmap editBitmap = new EditBitmap(srcBitmap);
        FaceInfo[] detectedFaceInfos = editBitmap.getFaceInfos();
        editBitmap.release();// release
        return detectedFaceInfos;
    }


    @JavascriptInterface
    public String getDeviceId() {
        return DeviceUtil.getDeviceId(activity.getApplicationContext());
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        // A null text shows no toast.
        if (toast != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(activity.getApplicationContext(), toast);
                }
            });
    }

    @JavascriptInterface
    public void showError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity.getApplicationContext(), activity.getString(R.string.common_network_error));

            }
        });
    }

    /**
     * Reports an event from the page to the stats tracker.
     *
     * @param label    url-encoded event name
     * @param category url-encoded parameter key
     * @param action   url-encoded parameter value
     */
    @JavascriptInterface
    public void onEvent(String label, String category, String action) {
        if (label == null)
            return;
        // All three arguments arrive URL-encoded and are decoded before use.
        label = URLDecoder.decode(label);
        if (label == null) {
            return;
        }
        // With a missing or empty category or action, only the label is sent; otherwise they form
        // a single-entry map, e.g. ("share", "fb", "1") sends label "share" with {fb=1}.
        if (category == null || category.isEmpty() || action == null || action.isEmpty()) {
            StatApi.onEvent(activity, label);
        } else {
            category = URLDecoder.decode(category);
            action = URLDecoder.decode(action);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(category, action);
            StatApi.onEvent(activity, label, map);
        }
    }


    @JavascriptInterface
    public String getCountry() {
        return DeviceConfig.getInstance(activity.getApplicationContext()).getCountry();
    }

    @JavascriptInterface
    public String getLanguage() {
        // Reads the default locale at call time, so it follows locale changes.
        return Locale.getDefault().getLanguage();
    }


    @JavascriptInterface
    public boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FacebookSdk.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not Wi-Fi.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public boolean isNetworkAvailable() {
        return NetworkUtil.isConnected(activity);
    }

    /** 1 when the optional share platform's app is installed: the share grid then offers it. */
    public int getExtraShareCount() {
        // Returns 1 when the optional platform's app is installed, else 0; WebActivity sizes and
        // maps the share grid from this value.
        return ShareManager.getInstance().isInstalled(activity, ShareManager.PLATFORM_OPTIONAL) ? 1 : 0;
    }

    @JavascriptInterface
    public void pickPhoto() {
        handler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void showShare(String title, String text, String url) {
        // The share content rides on the message, and WebActivity stores it for grid taps.
        handler.obtainMessage(3, new ShareContent(title, text, url)).sendToTarget();
    }

    @JavascriptInterface
    public void hideShare() {
        handler.sendEmptyMessage(4);
    }

    @JavascriptInterface
    public void takePhoto() {
        handler.sendEmptyMessage(5);
    }
}
