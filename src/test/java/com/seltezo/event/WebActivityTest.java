/*
 * Builds the web page screen with a load_uri extra and calls the bridge object registered as
 * "Android" directly, as the page's script would. Each test opens a fresh activity through open,
 * reads loaded URLs and bridge objects through the WebView's shadow via web, and uses idle to run
 * posted main-thread work. The photo and camera tests check the started-for-result intents and the
 * reply sent back into the page. The share tests drive the grid through shareAt. The last test
 * checks the error view after the loading timeout and when there is no network.
 */
package com.seltezo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.cam001.selfie.AppSettings;
import com.cam001.gallery.GalleryActivity;
import com.cam001.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The Robolectric application, whose package manager and connectivity shadows the share and
     * offline tests change.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private WebActivity open() {
        return Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("load_uri", "http://127.0.0.1:1/event/page?id=2")).setup().get();
    }

    private static ShadowWebView web(WebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview_content));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePagePicksAPhotoAndGetsItBackAsBase64() throws Exception {
        // A real 40x30 JPEG in the gallery folder gives the gallery exactly one photo and lets the
        // reply's decoded height be checked.
        File photo = new File(AppSettings.getInstance().getGalleryFolder(), "IMG_1.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        WebActivity activity = open();
        ShadowWebView web = web(activity);
        assertEquals("http://127.0.0.1:1/event/page?id=2", web.getLastLoadedUrl());

        ((WebJsBridge) web.getJavascriptInterface("Android")).pickPhoto();
        // Runs the posted work that starts the gallery for a result.
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The gallery is built from the very intent the screen started, its first cell is tapped,
        // and its result is handed back through receiveResult, as the system would deliver it.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        ((GridView) gallery.findViewById(R.id.gallery_grid)).performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // The face engine's stand-in finds no face, so the page gets the photo alone.
        String image = web.getLastLoadedUrl();
        // The reply reaches the page as a javascript: URL calling setImgUrl with the image as one
        // single-quoted Base64 string.
        assertTrue(image, image.matches("javascript:setImgUrl\\('[A-Za-z0-9+/=]+'\\)"));
        // 22 is the length of "javascript:setImgUrl('" and the last two characters are "')", so
        // the substring is the Base64 text alone.
        byte[] jpeg = Base64.getDecoder().decode(image.substring(22, image.length() - 2));
        // A height of 30 matches the file written above, so the photo reaches the page at its
        // stored height.
        assertEquals(30, ImageIO.read(new ByteArrayInputStream(jpeg)).getHeight());
    }

    @Test
    public void thePageTakesAPhotoWithTheCamera() {
        WebActivity activity = open();
        ((WebJsBridge) web(activity).getJavascriptInterface("Android")).takePhoto();
        idle();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        // The camera class is named as a string; the check is on the component name the intent
        // carries.
        assertEquals("com.seltezo.selfie.camera.CameraActivity", shot.intent.getComponent().getClassName());
        assertTrue(shot.intent.getBooleanExtra("from_web", false));
        // The camera is started for a result with request code 1 and the from_web flag, which is
        // how its answer is told apart when it returns.
        assertEquals(1, shot.requestCode);
    }

    @Test
    public void theShareGridSharesToThePlatformOfTheTappedColumn() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = ShareManager.PLATFORM_WHATSAPP;
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // With only the WhatsApp package installed, column 1 shares to WhatsApp.
        assertEquals(ShareManager.PLATFORM_WHATSAPP, shareAt(1).getPackage());

        PackageInfo optional = new PackageInfo();
        optional.packageName = ShareManager.PLATFORM_OPTIONAL;
        // Installing the PLATFORM_OPTIONAL package as well moves column 1 to that package, so
        // which platform a column targets depends on the installed packages.
        shadowOf(app.getPackageManager()).installPackage(optional);
        assertEquals(ShareManager.PLATFORM_OPTIONAL, shareAt(1).getPackage());
        // Column 4 opens the system chooser rather than one app.
        assertEquals(Intent.ACTION_CHOOSER, shareAt(4).getAction());
    }

    /** Shows the share grid from the page, taps a column and answers the share intent started. */
    private Intent shareAt(int position) {
        // A fresh activity on every call, so each share starts from a new screen and an empty
        // queue of started activities.
        WebActivity activity = open();
        WebJsBridge bridge = (WebJsBridge) web(activity).getJavascriptInterface("Android");
        bridge.showShare("Summer Selfie", "Join me", "http://127.0.0.1:1/event/page?id=2");
        idle();
        GridView grid = activity.findViewById(R.id.share_grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Four fixed columns plus whatever getExtraShareCount reports.
        assertEquals(4 + bridge.getExtraShareCount(), grid.getAdapter().getCount());
        grid.performItemClick(null, position, 0);
        // getNextStartedActivity consumes the intent, so each call sees only the share started by
        // this tap.
        Intent share = shadowOf(activity).getNextStartedActivity();
        bridge.hideShare();
        // A second of looper time lets the hide finish before the grid's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, grid.getVisibility());
        return share;
    }

    @Test
    public void showsTheErrorPageWhenOfflineOrAfterThirtySecondsOfLoading() {
        WebActivity loading = open();
        View error = loading.findViewById(R.id.web_network_error);
        // At 29 seconds the error view is still INVISIBLE; one more second reaches 30, which shows
        // it and hides the loading image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.INVISIBLE, error.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.loading_image).getVisibility());

        // With no active network, the next open shows the error view at once and loads no URL at
        // all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebActivity offline = open();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.web_network_error).getVisibility());
        assertEquals(null, web(offline).getLastLoadedUrl());
    }
}
