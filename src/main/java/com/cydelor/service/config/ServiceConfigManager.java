/*
 * A lazily created singleton holds the config values and buttons. init reloads the answer text
 * kept in SharedPreferences; update makes a blocking GET of service/config with package and
 * country, and on a reply keeps the raw text and passes it to apply. apply parses it, replaces the
 * buttons, and merges the values key by key, telling listeners about each new or changed one.
 * Values and buttons are guarded by the instance lock; the listener list is copy-on-write, so
 * listeners can be added or removed during a notification. update and request block on the
 * network, so call them off the main thread.
 */
package com.cydelor.service.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.service.button.ServiceButtonItem;
import com.cydelor.service.listener.ConfigListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The service's remote settings by key, and its buttons; a key the service has not set reads its
 * default. The last answer is kept, so a launch starts with what the one before fetched.
 */
public class ServiceConfigManager {

    private static final String TAG = "ServiceConfigManager";
    private static final String PRODUCTION = "http://api.service-config.example/";
    /**
     * Mutable for every caller; setUseTestServer changes the host for all later requests.
     */
    private static String host = PRODUCTION;
    private static final OkHttpClient client = new OkHttpClient();
    private static ServiceConfigManager instance;

    private final Map<String, String> configs = new HashMap<>();
    private final ArrayList<ServiceButtonItem> buttons = new ArrayList<>();
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    /** The service's answer. */
    static class Answer {
        Map<String, String> configs;
        List<ServiceButtonItem> buttons;
    }

    public static synchronized ServiceConfigManager getInstance() {
        if (instance == null) {
            instance = new ServiceConfigManager();
        }
        return instance;
    }

    public static void setUseTestServer(boolean useTestServer) {
        // The test host comes from the "test.server" system property, with a fallback when it is
        // unset.
        host = useTestServer ? System.getProperty("test.server", "http://203.0.113.10:9090/") : PRODUCTION;
    }

    /**
     * A GET of the service's path with these parameters; the answer's body, or null when the
     * service can't be reached.
     */
    public static String request(String path, Map<String, String> params) {
        // addPathSegments splits on "/", so "service/config" becomes two segments after the host's
        // path; HttpUrl encodes each query value.
        HttpUrl.Builder url = HttpUrl.get(host).newBuilder().addPathSegments(path);
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            // A non-2xx status returns null, just as a network failure does; try-with-resources
            // closes the response either way.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.e(TAG, "request " + path + " failed", e);
            return null;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("service_config", Context.MODE_PRIVATE);
    }

    /** Takes up the answer kept from the last fetch. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        // Clearing first rebuilds from the stored answer alone. With nothing stored, fromJson gets
        // null, Gson returns null, and apply returns early, leaving both empty.
        configs.clear();
        buttons.clear();
        apply(prefs().getString("answer", null));
    }

    /** Fetches the config for this app and country (blocking), keeps it and tells the listeners. */
    public void update(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        params.put("country", Locale.getDefault().getCountry());
        String answer = request("service/config", params);
        // A failed fetch leaves the values in memory and the stored answer as they were.
        if (answer != null) {
            // The request runs before the lock is taken, so readers are not blocked while waiting
            // on the network.
            synchronized (this) {
                this.context = context.getApplicationContext();
                // The raw body is kept under "answer", the key init reads on the next launch.
                prefs().edit().putString("answer", answer).apply();
                apply(answer);
            }
        }
    }

    private void apply(String json) {
        Answer answer = JsonUtils.fromJson(json, Answer.class);
        if (answer == null) {
            return;
        }
        // Buttons are replaced wholesale; an answer without a buttons list leaves them empty.
        buttons.clear();
        if (answer.buttons != null) {
            buttons.addAll(answer.buttons);
        }
        // Values are merged, not replaced: a key missing from the new answer keeps its old value.
        if (answer.configs != null) {
            for (Map.Entry<String, String> entry : answer.configs.entrySet()) {
                // put returns the previous value, and equals of null is false, so new keys and
                // changed values notify: stored {a:1} then {a:1,b:2} notifies only b.
                if (!entry.getValue().equals(configs.put(entry.getKey(), entry.getValue()))) {
                    // Listeners run on the caller's thread while the lock is held; the lock is
                    // reentrant, so a listener calling getConfig on that thread does not block.
                    for (ConfigListener listener : listeners) {
                        listener.onConfigChanged(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    public synchronized String getConfig(String key, String defValue) {
        String value = configs.get(key);
        return value == null ? defValue : value;
    }

    public synchronized ArrayList<ServiceButtonItem> getButtons() {
        // A copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(buttons);
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }
}
