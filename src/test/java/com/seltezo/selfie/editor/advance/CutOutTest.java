/*
 * Exercises the cut-out flow: masking a person in a photo, the brush, eraser and undo history, the
 * help video, and the editor that puts a background behind the result. Photos are built pixel by
 * pixel and written as PNG, and native graphics mode makes Bitmap pixels real, so mask and preview
 * colours can be read back exactly. `openCut` waits, through `EditorActivityTest.waitFor`, until
 * segmentation has produced a mask. `stroke` converts photo coordinates into touch positions on
 * the view. `CutActivity` passes its result to the editor through the static
 * `EditorCache.cachedBitmap`, which `openEditor` also fills before starting `EditorCutActivity`.
 */
package com.seltezo.selfie.editor.advance;

import static com.seltezo.selfie.editor.advance.EditorActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cam001.selfie.R;
import com.cydelor.facesegment.FaceSegmentView;
import com.seltezo.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutTest {

    /**
     * The two colours differ enough that the mask must separate the red person from the grey
     * background.
     */
    private static final int GREY = Color.rgb(200, 200, 200);
    private static final int RED = Color.rgb(200, 30, 30);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Without storage permission, photos could not be read from shared storage or saved to the
        // gallery.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private CutActivity openCut() throws Exception {
        // The photo sits in the cache directory and is handed over as a `file:` URI.
        return openCut(Uri.fromFile(person(app.getCacheDir())));
    }

    /** A 60x80 grey photo with a red person at x 15-44, y 20-59, written in the folder. */
    private static File person(File dir) throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        for (int y = 20; y < 60; y++) {
            for (int x = 15; x < 45; x++) {
                photo.setPixel(x, y, RED);
            }
        }
        File file = new File(dir, "person.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so `RED` and `GREY` survive the round trip exactly.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static CutActivity openCut(Uri uri) throws Exception {
        CutActivity cut = Robolectric.buildActivity(CutActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)).setup().get();
        FaceSegmentView view = cut.findViewById(R.id.facesegmentview);
        // Segmentation runs asynchronously. The wait ends once a mask exists and its corner (0,
        // 0), which lies in grey background, is transparent.
        waitFor(() -> view.getMaskImage() != null && view.getMaskImage().getPixel(0, 0) == Color.TRANSPARENT);
        return cut;
    }

    /** A stroke on the view over the photo's row y, from x0 to x1 (photo pixels). */
    private static void stroke(FaceSegmentView view, float y, float x0, float x1) {
        // Assumes the photo is fitted whole and centred in the view. For a 600x1000 view: scale =
        // min(10, 12.5) = 10, left = 0, top = (1000 - 800) / 2 = 100, so photo point (2, 6) lands
        // at (20, 160).
        float scale = Math.min(view.getWidth() / 60f, view.getHeight() / 80f);
        float left = (view.getWidth() - 60 * scale) / 2;
        float top = (view.getHeight() - 80 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp. The move and up both sit at x1, so the stroke is
        // one straight segment.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + x0 * scale, top + y * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left + x1 * scale, top + y * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + x1 * scale, top + y * scale, 0));
    }

    private static int alpha(FaceSegmentView view, int x, int y) {
        // The mask is read in photo pixels, matching the coordinates `stroke` takes.
        return Color.alpha(view.getMaskImage().getPixel(x, y));
    }

    @Test
    public void cutBrushEraseUndoRedoAndConfirm() throws Exception {
        CutActivity cut = openCut();
        FaceSegmentView view = cut.findViewById(R.id.facesegmentview);
        View previous = cut.findViewById(R.id.cut_btn_previous);
        View next = cut.findViewById(R.id.cut_btn_next);
        // Point (30, 40) lies inside the red person and (8, 6) in the grey background, so
        // segmentation alone gives opaque and transparent.
        assertEquals(255, alpha(view, 30, 40));
        assertEquals(0, alpha(view, 8, 6));
        // Previous starts disabled because no edit has been made yet.
        assertFalse(previous.isEnabled());

        // The default tool paints: the stroke along row 6 from x 2 to 16 adds background point (8,
        // 6) to the mask.
        stroke(view, 6, 2, 16);
        assertTrue(alpha(view, 8, 6) > 0);
        cut.findViewById(R.id.cut_btn_erase).performClick();
        // In erase mode, the stroke along row 40 from x 20 to 40 clears person point (30, 40).
        stroke(view, 40, 20, 40);
        assertEquals(0, alpha(view, 30, 40));
        assertTrue(previous.isEnabled());
        // Next is disabled because the newest edit is the current state.
        assertFalse(next.isEnabled());

        // The first undo reverts the erase; the second reverts the brush, leaving pure
        // segmentation and nothing left to undo.
        previous.performClick();
        assertEquals(255, alpha(view, 30, 40));
        assertTrue(alpha(view, 8, 6) > 0);
        assertTrue(next.isEnabled());
        previous.performClick();
        assertEquals(0, alpha(view, 8, 6));
        assertFalse(previous.isEnabled());
        // Two redos reapply both edits in order, ending at the newest state again.
        next.performClick();
        next.performClick();
        assertEquals(0, alpha(view, 30, 40));
        assertFalse(next.isEnabled());

        cut.findViewById(R.id.cut_btn_sure).performClick();
        Bitmap cutOut = EditorCache.cachedBitmap;
        int w = cutOut.getWidth();
        int h = cutOut.getHeight();
        // Sampled at fractions of the result's size so the checks hold at any output scale. With w
        // = 60 and h = 80, the points are (2, 75) background, (30, 25) untouched person and (30,
        // 40) erased, hence transparent, red, transparent.
        assertEquals(0, Color.alpha(cutOut.getPixel(w / 30, h * 75 / 80)));
        assertEquals(RED, cutOut.getPixel(w / 2, h * 25 / 80));
        assertEquals(0, Color.alpha(cutOut.getPixel(w / 2, h / 2)));
        ShadowActivity.IntentForResult editor = shadowOf(cut).getNextStartedActivityForResult();
        assertEquals(35, editor.requestCode);
        assertEquals(EditorCutActivity.class.getName(), editor.intent.getComponent().getClassName());

        // The result handed back by the editor, including its `toback` extra, must reach the cut
        // screen's own result, and the cut screen must finish.
        shadowOf(cut).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.seltezo.selfie.MainActivity"));
        assertTrue(cut.isFinishing());
        assertEquals("com.seltezo.selfie.MainActivity", shadowOf(cut).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void providerRootLinkReadsSharedStorageOnly() throws Exception {
        // A provider URI of the form `.../root/` followed by a file's absolute path.
        String root = "content://" + app.getPackageName() + ".provider/root/";
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // A photo in external storage's DCIM folder is opened, so the activity stays.
        assertFalse(openCut(Uri.parse(root + person(dcim))).isFinishing());
        CutActivity own = Robolectric.buildActivity(CutActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(root + person(app.getFilesDir())))).setup().get();
        // The same kind of link to the app's private files directory makes the activity finish at
        // once.
        assertTrue(own.isFinishing());
    }

    @Test
    public void previousStopsAtTwentySteps() throws Exception {
        CutActivity cut = openCut();
        FaceSegmentView view = cut.findViewById(R.id.facesegmentview);
        View previous = cut.findViewById(R.id.cut_btn_previous);
        // 22 strokes on rows 2, 5, …, 65 create 22 edits, two more than the undo limit.
        for (int i = 0; i < 22; i++) {
            stroke(view, 2 + i * 3, 2, 16);
        }
        for (int i = 0; i < 20; i++) {
            assertTrue(previous.isEnabled());
            previous.performClick();
        }
        // Undo stops after exactly 20 steps even though strokes remain applied.
        assertFalse(previous.isEnabled());
        assertTrue(view.hasHistory(1));
    }

    @Test
    public void helpVideoPlaysFromAssets() throws Exception {
        // Every data source gets an empty media info so the shadow player accepts the asset video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MediaPlayer[] player = new MediaPlayer[1];
        // The one-element array captures the player the activity creates, since a lambda can only
        // assign into an effectively final variable.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        CutActivity cut = openCut();
        View help = cut.findViewById(R.id.cut_page_help_view);

        cut.findViewById(R.id.cut_btn_help).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        waitFor(() -> player[0] != null && player[0].isPlaying());
        assertTrue(player[0].isLooping());
        cut.findViewById(R.id.cut_page_help_close).performClick();
        assertEquals(View.GONE, help.getVisibility());
        // Closing the help page releases the player, so its shadow reaches `END`.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    private ActivityController<EditorCutActivity> openEditor(Intent intent) throws Exception {
        // A 40x40 transparent image with a red 20x20 square at x and y 10 to 29, standing in for
        // `CutActivity`'s output.
        Bitmap cutOut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                cutOut.setPixel(x, y, RED);
            }
        }
        // Set before the activity is built, because the editor reads the cut-out from this static
        // field.
        EditorCache.cachedBitmap = cutOut;
        ActivityController<EditorCutActivity> controller = Robolectric.buildActivity(EditorCutActivity.class, intent).setup();
        // The preview is composed asynchronously; the wait ends once the image view holds a
        // bitmap.
        waitFor(() -> preview(controller.get()) != null);
        return controller;
    }

    private static Bitmap preview(EditorCutActivity editor) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.editor_image)).getDrawable();
        // Null until the editor has set a drawable, which is what the wait in `openEditor` polls
        // on.
        return drawable != null ? drawable.getBitmap() : null;
    }

    @Test
    public void backgroundSetSavedSharedAndBackAsks() throws Exception {
        EditorCutActivity editor = openEditor(new Intent(app, EditorCutActivity.class)).get();
        View close = editor.findViewById(R.id.cut_bg_close);
        assertEquals(View.GONE, close.getVisibility());
        // The corner lies outside the red square, so it shows the default background, which is
        // opaque.
        int defaultBg = preview(editor).getPixel(0, 0);
        assertEquals(255, Color.alpha(defaultBg));
        assertEquals(RED, preview(editor).getPixel(20, 20));

        RecyclerView list = editor.findViewById(R.id.cut_bg_list);
        // Item 1's background is bluish at the corner and makes the close button appear. Closing
        // restores the default background's corner colour.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, close.getVisibility());
        int sea = preview(editor).getPixel(0, 0);
        assertTrue(Color.blue(sea) > Color.red(sea));
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(defaultBg, preview(editor).getPixel(0, 0));

        editor.findViewById(R.id.cut_bg_save).performClick();
        // Saving runs asynchronously; the wait ends when the share screen has been requested.
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // Saving adds exactly one image row to MediaStore.
            assertEquals(1, rows.getCount());
        }
        // The share screen built from the editor's own intent must find and show the saved
        // picture.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share.intent).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) shareActivity.findViewById(R.id.share_image)).getDrawable()).getBitmap());

        // A new background is picked after saving, so pressing back must ask before leaving.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        // The editor keeps running while the dialog waits, and finishes only on confirm.
        assertFalse(editor.isFinishing());
        quit.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void thirdPartyEditClosesOnPause() throws Exception {
        ActivityController<EditorCutActivity> editor = openEditor(
                new Intent(Intent.ACTION_EDIT).setClass(app, EditorCutActivity.class));
        assertTrue(editor.get().isThirdPartyEdit());
        // For such an edit, pausing alone finishes the editor.
        editor.pause();
        assertTrue(editor.get().isFinishing());
    }
}
