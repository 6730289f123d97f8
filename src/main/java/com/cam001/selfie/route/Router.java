/*
 * Singleton that maps route paths to activity class names and builds explicit Intents from them.
 * The map is built lazily on the first lookup by loading every activity listed in the package and
 * reading its route annotation. Builder collects extras and data, then getIntent or exec resolves
 * the path against that map. Unknown paths are logged, and nothing is started.
 */
package com.cam001.selfie.route;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens screens by route: the manifest's activity whose class carries @Activity(path = route).
 */
public class Router {

    private static final String TAG = "Router";
    private static Router instance;
    private Map<String, String> routes;

    public static synchronized Router getInstance() {
        if (instance == null) {
            instance = new Router();
        }
        return instance;
    }

    public Builder build(String path) {
        return new Builder(path);
    }

    private synchronized String findActivity(Context context, String path) {
        // Built once: even when reading fails part-way, the map stays non-null, so the routes
        // found before the failure are all that later lookups ever see.
        if (routes == null) {
            routes = new HashMap<>();
            try {
                ActivityInfo[] activities = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo info : activities) {
                    // Loads each listed activity class; one that can't be loaded ends the scan
                    // through the catch below.
                    Activity route = Class.forName(info.name).getAnnotation(Activity.class);
                    if (route != null) {
                        // If two classes share a path, the one listed later wins.
                        routes.put(route.path(), info.name);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "reading the manifest's activities failed", e);
            }
        }
        return routes.get(path);
    }

    /**
     * An inner class, so it can reach this router's map through findActivity.
     */
    public class Builder {
        private final String path;
        private final Intent intent = new Intent();

        Builder(String path) {
            this.path = path;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtras(Intent extras) {
            intent.putExtras(extras);
            return this;
        }

        public Builder putParcelableArrayListExtra(String key, ArrayList<? extends Parcelable> value) {
            intent.putParcelableArrayListExtra(key, value);
            return this;
        }

        public Builder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        public Builder setPackage(String packageName) {
            intent.setPackage(packageName);
            return this;
        }

        /**
         * The intent for the route's screen; null when no screen has that route.
         */
        public Intent getIntent(Context context) {
            String activity = findActivity(context, path);
            if (activity == null) {
                Log.e(TAG, "no screen for route " + path);
                return null;
            }
            // Copies the collected intent, so the builder can be reused; the component makes the
            // Intent explicit.
            return new Intent(intent).setComponent(new ComponentName(context, activity));
        }

        public void exec(android.app.Activity activity) {
            // A negative request code starts the screen without asking for a result.
            exec(activity, -1);
        }

        public void exec(android.app.Activity activity, int requestCode) {
            Intent target = getIntent(activity);
            if (target != null) {
                activity.startActivityForResult(target, requestCode);
            }
        }
    }
}
