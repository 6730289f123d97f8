/*
 * Builds one plain-text ACTION_SEND intent from a ShareContent and starts it. If the platform's
 * package is installed, the intent goes straight to that package; otherwise it goes through the
 * system chooser. The shared instance holds no state, so any caller can use it from any screen.
 */
package com.seltezo.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shares an event page's content to a platform with an ACTION_SEND intent for the platform's app
 * (the platforms are the apps' packages). "More", or a platform whose app is missing, asks the chooser.
 */
public class ShareManager {
    /**
     * Every platform constant except PLATFORM_MORE is an app package name. It is both checked with
     * PackageManager and passed to Intent.setPackage.
     */
    public static final String PLATFORM_FACEBOOK = "com.facebook.katana";
    public static final String PLATFORM_MESSENGER = "com.facebook.orca";
    public static final String PLATFORM_WHATSAPP = "com.whatsapp";
    /** Offered only when its app is installed (WebJsBridge.getExtraShareCount). */
    public static final String PLATFORM_OPTIONAL = "com.instagram.android";
    public static final String PLATFORM_MORE = "more";

    /**
     * Created eagerly when the class loads. The class has no fields, so one instance is enough.
     */
    private static final ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is what turns into false.
     */
    public boolean isInstalled(Context context, String platform) {
        try {
            context.getPackageManager().getPackageInfo(platform, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(Activity activity, ShareContent content, String platform) {
        // The subject is the title, and the body is the text, a space, then the url. For example,
        // the text "Vote now" with the url "u" gives "Vote now u". A null text or url appears as
        // "null" through string concatenation.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TEXT, content.text + " " + content.url);
        // "more" is tested first so it is never looked up as a package.
        if (!PLATFORM_MORE.equals(platform) && isInstalled(activity, platform)) {
            activity.startActivity(intent.setPackage(platform));
        } else {
            // The chooser lists every app that accepts text/plain, with the title as its heading.
            activity.startActivity(Intent.createChooser(intent, content.title));
        }
    }
}
