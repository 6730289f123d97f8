/*
 * Drives the camera screen under Robolectric and checks its photo, web-return, orientation and
 * video results. The nested `TestCamera` shadow records whichever camera last started its preview
 * in a static field. The `open` and `frame` helpers and the autofocus calls all reach the camera
 * through that field, so `frame` only works after `open` has brought up a preview. Each test
 * builds the activity, feeds it preview frames and clicks, then inspects gallery files, MediaStore
 * rows or the activity's result.
 */
package com.seltezo.selfie.camera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cam001.selfie.R;
import com.seltezo.selfie.camera.view.FaceCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.TestCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera, remembering the camera that previews. */
    @Implements(Camera.class)
    public static class TestCamera extends ShadowCamera {
        /**
         * Static and shared by every test. After a second `open` in the same test, it points at
         * the newest activity's camera.
         */
        static TestCamera previewing;

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            // Assigned after `super.startPreview()`, so it is set only once the shadow has
            // actually entered preview.
            previewing = this;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Selfie");

    @Before
    public void setUp() {
        // Granted up front so the activity finds every permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // `ShadowCamera`'s camera info is static, so it is cleared before the two cameras are
        // registered again; otherwise earlier tests would add more cameras.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Gravity along the screen's width: the device turned to 90 degrees. */
    private void turnDevice() {
        // -9.8 on x with zero on y and z: gravity lies along the screen's width.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-9.8f, 0, 0}).build());
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens the screen, creates its preview surface and hands over the first frame. */
    private CameraActivity open(Intent intent) {
        // `setup()` takes the activity through create, start and resume.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.camera_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder does not raise surface events by itself, so each registered callback
        // receives `surfaceCreated` by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // A first frame of zeros is delivered right after the surface exists.
        frame(0);
        return activity;
    }

    private static void frame(int value) {
        // One 4:2:0 YUV frame of 640x480: 307200 luma bytes plus 153600 chroma bytes, 460800 in
        // total.
        byte[] data = new byte[640 * 480 * 3 / 2];
        // Every byte gets the same value, so luma and both chroma planes are uniform and the
        // picture is one flat colour.
        Arrays.fill(data, (byte) value);
        TestCamera.previewing.invokePreviewCallback(data);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private File[] galleryFiles(String suffix) {
        File[] files = gallery.listFiles((dir, name) -> name.endsWith(suffix));
        // `listFiles` returns null when the folder does not exist yet, which is turned into an
        // empty array.
        return files == null ? new File[0] : files;
    }

    @Test
    public void shutterSavesThePreviewedSceneInTheGallery() {
        CameraActivity activity = open(new Intent());
        // This frame replaces the zero frame from `open`, so the saved picture shows value 100
        // throughout.
        frame(100);
        click(activity, R.id.camera_shutter);
        // Robolectric's camera focuses in "auto" mode: the picture is taken once focused.
        TestCamera.previewing.invokeAutoFocusCallback(true, null);

        File[] photos = galleryFiles(".jpg");
        assertEquals(1, photos.length);
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
        // Y 100, U and V 100: green grey.
        int pixel = photo.getPixel(320, 240);
        // Each channel is allowed a difference of 3 to absorb rounding in the YUV conversion and
        // JPEG compression.
        assertEquals(61, Color.red(pixel), 3);
        assertEquals(130, Color.green(pixel), 3);
        assertEquals(50, Color.blue(pixel), 3);
        // A normal capture leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pictureForAWebPageIsReturnedToIt() {
        CameraActivity activity = open(new Intent().putExtra("from_web", true));
        click(activity, R.id.camera_shutter);
        TestCamera.previewing.invokeAutoFocusCallback(true, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result's data URI is treated as a file path, and that file must hold bytes.
        File photo = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertTrue(photo.length() > 0);
    }

    @Test
    public void pictureOrientationFollowsTheCameraAndTheDevice() {
        CameraActivity activity = open(new Intent());
        FaceCameraView view = activity.findViewById(R.id.camera_view);
        assertTrue(view.capture());
        // The screen opens on the camera whose picture comes out at 270, which matches the front
        // camera's registered 270.
        assertEquals(270, view.getPicOrientation());

        click(activity, R.id.camera_switch);
        assertTrue(view.capture());
        // After the switch, the expected 90 matches the back camera's registered 90.
        assertEquals(90, view.getPicOrientation());

        // The device turned to 90 degrees turns the back camera's picture with it ...
        turnDevice();
        assertEquals(90, view.getDeviceOrientation());
        assertTrue(view.capture());
        // 180 equals the back camera's 90 plus the device's 90.
        assertEquals(180, view.getPicOrientation());

        // ... but not a collage's.
        CameraActivity collage = open(new Intent().putExtra("shareActivityReturnType", 4));
        FaceCameraView collageView = collage.findViewById(R.id.camera_view);
        click(collage, R.id.camera_switch);
        turnDevice();
        assertTrue(collageView.capture());
        // Despite the turned device, the collage keeps the bare 90 of the back camera.
        assertEquals(90, collageView.getPicOrientation());
    }

    @Test
    public void recordedSegmentsAreMergedAndSavedToTheGallery() throws Exception {
        CameraActivity activity = open(new Intent());
        // The mode button is clicked before the shutter, so the shutter presses below start and
        // stop recordings.
        click(activity, R.id.camera_mode);
        // Two shutter pairs record two segments: frames 1 and 2 in the first, frame 3 in the
        // second.
        click(activity, R.id.camera_shutter);
        frame(1);
        frame(2);
        click(activity, R.id.camera_shutter);
        click(activity, R.id.camera_shutter);
        frame(3);
        click(activity, R.id.camera_shutter);
        click(activity, R.id.camera_done);

        String saved = activity.getString(R.string.camera_saved);
        // Saving finishes asynchronously. The loop idles the main looper every 20 ms until the
        // saved toast appears or 10 s pass; if it never appears, the assertions below fail.
        long deadline = System.currentTimeMillis() + 10000;
        while (!saved.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE}, null, null, null)) {
            // The two segments must end up as exactly one video row.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            File video = new File(row.getString(0));
            assertEquals(gallery, video.getParentFile());
            assertTrue(video.length() > 0);
            assertEquals("video/mp4", row.getString(1));
        }
    }
}
