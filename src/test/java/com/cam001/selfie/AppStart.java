package com.cam001.selfie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cam001.selfie.route.Router;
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
 * it, opens the screen of the route -Droute (default makePoint) and writes its window to
 * target/ROUTE.png. Run with: mvn -B test -Dtest=AppStart -Droute=makePoint
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        PointApi.setUseTestServer(true);
        String route = System.getProperty("route", "makePoint");
        Intent intent = Router.getInstance().build(route).getIntent(RuntimeEnvironment.getApplication());
        if (intent == null) {
            throw new IllegalArgumentException("no screen has the route " + route);
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen's server requests answer on other threads, then on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target", route.replace('/', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen of route " + route + " is in " + png.getAbsolutePath());
        server.stop();
    }
}
