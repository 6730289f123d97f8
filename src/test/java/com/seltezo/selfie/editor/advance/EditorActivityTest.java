/*
 * Runs EditorActivity under Robolectric from start to finish: each test starts it with an intent
 * whose data points at a small JPEG, waits for the photo or a dialog, then clicks through its
 * buttons and checks the views, dialogs, started activities, MediaStore rows and results it leaves
 * behind. The helpers share one pattern: an action is performed, then waitFor idles the main
 * looper and polls until a condition holds, because loading, switching views and saving finish on
 * later looper turns. Each test calls apply to get back to the main view before using its save,
 * share or back actions, and results of started activities are handed back by hand with
 * receiveResult.
 */
package com.seltezo.selfie.editor.advance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.seltezo.advanceeditor.face.FacePointActivity;
import com.seltezo.advanceeditor.view.EditorViewMain;
import com.seltezo.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * The Robolectric application, used for the cache and files directories, the content resolver
     * and resource strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Granted before every test, so each one starts with write access to external storage,
        // where the save test expects the photo to land.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a fresh 40 by 30 bitmap as a JPEG at quality 90 to cache/photo.jpg, replacing any
     * earlier copy, and returns an editor intent with that file's Uri and the requested mode under
     * "extra_switch_mode". The image is a single colour with no face in it, which the smooth-mode
     * test relies on.
     */
    private Intent editorIntent(int mode) throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent(app, EditorActivity.class).setData(Uri.fromFile(photo)).putExtra("extra_switch_mode", mode);
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible before
     * returning it, so the first layout has run but posted or background work may still be
     * pending.
     */
    private static EditorActivity open(Intent intent) {
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    /**
     * Polls for up to 5000 ms of real time. Each round first idles the main looper so posted
     * callbacks run, then tests the condition, then sleeps 10 ms so background threads can move
     * on. After the deadline the test fails with "timed out". Because the condition is checked
     * after idling, a condition that only turns true inside a posted callback is still seen in the
     * same round.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static void waitForLoad(EditorActivity editor) throws InterruptedException {
        // currentView is read again at every check, so a view switch during loading is followed; a
        // drawable on the image view marks the photo as loaded.
        waitFor(() -> ((ImageView) editor.currentView.findViewById(R.id.editor_image)).getDrawable() != null);
    }

    /** Apply on the edit view, which goes back to the main view. */
    private static void apply(EditorActivity editor) throws InterruptedException {
        editor.currentView.findViewById(R.id.editor_btn_apply).performClick();
        // The switch back to the main view may come on a later looper turn, so checking right
        // after the click could still see the edit view.
        waitFor(() -> editor.currentView instanceof EditorViewMain);
    }

    /**
     * The id must name a TextView in the dialog; any other id fails with a cast or null error
     * rather than a failed assertion.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up at the same point, with one timestamp and no meta state, straight to
     * the view: its own touch handling sees a zero-length tap in its own coordinates, and no
     * parent can intercept it.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensPhotoAndSavesJpegInGallery() throws Exception {
        EditorActivity editor = open(editorIntent(EditModeUtil.MODE_FILTER));
        waitForLoad(editor);
        // The mode passed in "extra_switch_mode" is the edit view shown once the photo has loaded.
        assertEquals(EditModeUtil.MODE_FILTER, editor.currentView.getEditMode());
        apply(editor);

        editor.currentView.findViewById(R.id.editor_btn_save).performClick();
        // The save click gives no direct result; the modified flag returning to false marks the
        // save as finished before the MediaStore is read.
        waitFor(() -> !editor.currentView.isModified());

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        byte[] head = new byte[2];
        // Only the _ID and DATA columns are requested; they are read back below as indices 0 and
        // 1.
        try (Cursor row = app.getContentResolver().query(images, new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            // Nothing else in the test inserts into the MediaStore, so one row means the save
            // added exactly one image.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Selfie"),
                    new File(row.getString(1)).getParentFile());
            // The content Uri built from the row's _ID reads the file that the MediaStore entry
            // points at, not the cache copy.
            try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                assertEquals(2, in.read(head));
            }
        }
        // FF D8 is the JPEG start-of-image marker, so the saved file really is a JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    @Test
    public void noFacePathReturnsFacePointsAndBackAsksBeforeLosingEdits() throws Exception {
        EditorActivity editor = open(editorIntent(EditModeUtil.MODE_SMOOTH));
        // With the single-colour photo no face is found in smooth mode, and the editor shows this
        // dialog instead; the test waits because it appears on a later looper turn.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog noFace = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.edt_lbl_noface), text(noFace, R.id.alter_dialog_main_text));
        noFace.findViewById(R.id.alter_dialog_confirm).performClick();

        // Confirming starts FacePointActivity for a result with request code 1;
        // getNextStartedActivityForResult also removes that request from the queue.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(FacePointActivity.class.getName(), request.intent.getComponent().getClassName());
        // Robolectric starts no activity on its own, so the face point screen is built here from
        // the recorded intent.
        FacePointActivity points = Robolectric.buildActivity(FacePointActivity.class, request.intent).setup().get();
        View image = points.findViewById(R.id.face_point_image);
        // Taps are placed relative to the image centre. For a 400 by 300 image they land at (140,
        // 120), (260, 120) and (200, 190): two on one row and one lower, between them.
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        tap(image, x - 60, y - 30);
        tap(image, x + 60, y - 30);
        tap(image, x, y + 40);
        points.findViewById(R.id.face_point_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(points).getResultCode());
        Intent result = shadowOf(points).getResultIntent();
        assertEquals(EditModeUtil.MODE_SMOOTH, result.getIntExtra("target_mode", 0));
        FaceInfo face = result.getParcelableExtra("face_info");
        int[] m = face.marks;
        // marks holds the three taps as x,y pairs at indices 0-1, 2-3 and 4-5. The first lies left
        // of the second on the same row, and the third lies below them.
        assertTrue(m[0] < m[2] && m[1] == m[3] && m[5] > m[1]);
        for (int i = 0; i < 6; i += 2) {
            assertTrue(face.face.contains(m[i], m[i + 1]));
        }

        // The result reaches the editor as onActivityResult would get it; idling then runs
        // whatever that handling posted before the mode is checked.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditModeUtil.MODE_SMOOTH, editor.currentView.getEditMode());
        apply(editor);

        // After an applied edit, back asks first: the quit dialog is shown and the activity keeps
        // running until that dialog's confirm button is clicked.
        editor.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.edt_lnl_quitmsg), text(quit, R.id.alter_dialog_main_text));
        assertFalse(editor.isFinishing());
        quit.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveAndShareOpensShareActivityWithSavedPhoto() throws Exception {
        // The mode extra is 0 here, yet stamp mode is expected, so the "sticker_type" extra is
        // what picks the edit view.
        EditorActivity editor = open(editorIntent(0).putExtra("sticker_type", "heart"));
        waitForLoad(editor);
        // idleFor moves the main looper clock 1500 ms ahead and runs anything posted with a delay
        // up to then; stamp mode is checked only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(EditModeUtil.MODE_STAMP, editor.currentView.getEditMode());
        apply(editor);

        editor.currentView.findViewById(R.id.editor_btn_share).performClick();
        // The share screen is started only once the photo has been written, which may be a later
        // looper turn, so the test waits for the request to appear.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertTrue(share.intent.getStringExtra("shareImagePath").endsWith(".jpg"));
        assertNotNull(share.intent.getData());

        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        assertNotNull(((ImageView) shareActivity.findViewById(R.id.share_image)).getDrawable());
        shareActivity.findViewById(R.id.share_btn_share).performClick();
        // The share button starts a chooser. The EXTRA_INTENT it wraps is an ACTION_SEND whose
        // EXTRA_STREAM is the Uri the editor passed in.
        Intent chooser = shadowOf(shareActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.intent.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An OK result with no data leaves the editor open; only the intent set by the home button
        // makes it finish.
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertFalse(editor.isFinishing());
        shareActivity.findViewById(R.id.share_btn_home).performClick();
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_OK, shadowOf(shareActivity).getResultIntent());
        assertTrue(editor.isFinishing());
        // On finishing, the editor sets its own result, naming the main activity's class in
        // "toback".
        assertEquals("com.seltezo.selfie.MainActivity", shadowOf(editor).getResultIntent().getStringExtra("toback"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a refused link is then decoded through the resolver: no bitmap
    public void providerRootLinkReadsSharedStorageOnly() throws Exception {
        // Each file's absolute path is appended after "root/", so the link names the file by its
        // full path on the device.
        String root = "content://" + app.getPackageName() + ".provider/root/";
        File shared = new File(Environment.getExternalStorageDirectory(), "DCIM/sent.jpg");
        // DCIM may not exist yet under the test's external storage, so the folder is made before
        // writing.
        shared.getParentFile().mkdirs();
        File own = new File(app.getFilesDir(), "own.jpg");
        for (File file : new File[]{shared, own}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The link into shared storage loads the photo just as a file Uri does.
        waitForLoad(open(new Intent(app, EditorActivity.class).setData(Uri.parse(root + shared))));
        // The link to the app's private files is not served, so the load fails and the editor
        // closes.
        EditorActivity refused = open(new Intent(app, EditorActivity.class).setData(Uri.parse(root + own)));
        waitFor(refused::isFinishing);
    }

    @Test
    public void invalidModeFallsBackToMainAndMissingPhotoCloses() throws Exception {
        // Mode 99 matches no edit mode, and missing.jpg is never written.
        EditorActivity editor = open(new Intent(app, EditorActivity.class)
                .setData(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))).putExtra("extra_switch_mode", 99));
        // Checked right after setup with no waiting: an unknown mode gets the main view at once,
        // before the load has failed.
        assertTrue(editor.currentView instanceof EditorViewMain);
        assertEquals(EditModeUtil.MODE_MAIN, editor.currentView.getEditMode());
        // The failed load closes the editor and shows the load-failed toast.
        waitFor(editor::isFinishing);
        assertEquals(app.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());
    }
}
