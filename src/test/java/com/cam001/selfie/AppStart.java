/*
 * Runs a whole app launch under Robolectric with native graphics. It starts the replacement
 * server, switches three API clients to their test servers, and resolves the start intent. It then
 * builds the activity through its lifecycle, gives pending server replies time to arrive, and
 * renders the window into a PNG under target. The server is stopped only after the image has been
 * written.
 */
package com.cam001.selfie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cam001.selfie.route.Router;
import com.cydelor.service.config.ServiceConfigManager;
import com.seltezo.beautycontest.v2model.ApiManagerV2;
import com.seltezo.point.PointApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;

/**
 * The app's start (README), not a test: runs the replacement server, points the app's clients at
 * it, starts the manifest's launcher activity (the home screen), or the screen of the route
 * -Droute, and writes its window to target/main.png (target/ROUTE.png). Run with:
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        // These switches are set before the activity is built, because setup runs the screen's
        // onCreate and any request made there must already go to the test server.
        PointApi.setUseTestServer(true);
        ApiManagerV2.setUseTestServer(true);
        ServiceConfigManager.setUseTestServer(true);
        Application app = RuntimeEnvironment.getApplication();
        String route = System.getProperty("route");
        // Without a route the app starts as a launcher starts it: the manifest's launcher activity.
        Intent intent = route == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : Router.getInstance().build(route).getIntent(app);
        // A null here means either that no launcher activity was found or that the route resolved
        // to nothing. The message names the route, which is null in the launcher case.
        if (intent == null) {
            throw new IllegalArgumentException("no screen to start for " + route);
        }
        // buildActivity needs a Class object, so the component's class name is loaded here.
        // asSubclass throws at once if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so the window has views and a
        // layout before the drawing below.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen's server requests answer on other threads, then on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap copies the laid-out size of the decor view. A width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Slashes in the route become underscores, so a route such as a/b is written as
        // target/a_b.png instead of into a subdirectory.
        File png = new File("target", route == null ? "main.png" : route.replace('/', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen " + intent.getComponent().getShortClassName() + " is in " + png.getAbsolutePath());
        server.stop();
    }
}
