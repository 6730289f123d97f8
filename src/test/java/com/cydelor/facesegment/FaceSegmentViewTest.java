/*
 * Drives FaceSegmentView under Robolectric with native graphics: a synthetic 60x80 photo is shown
 * in a 120x160 layout, touch strokes go through the normal event path, and results are read back
 * by drawing the view into an off-screen bitmap or from getMaskImage. Each test calls segment
 * before strokes are expected to change anything, and checks undo history per option mode, the
 * cover overlay, segmenting again, a larger image, and calls made before segment or after release.
 */
package com.cydelor.facesegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSegmentViewTest {

    /**
     * Drawn pixels are compared to this colour exactly, so it must differ from both stripe greys
     * and from black.
     */
    private static final int RED = Color.rgb(200, 30, 30);

    /** 60x80, background in grey stripes, a red person at x 15-44, y 20-59. */
    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                // Bounds are half-open, so the person covers columns 15-44 and rows 20-59; every
                // other pixel is one of two greys, chosen by column parity.
                boolean person = x >= 15 && x < 45 && y >= 20 && y < 60;
                photo.setPixel(x, y, person ? RED : x % 2 == 0 ? Color.rgb(200, 200, 200) : Color.rgb(150, 150, 150));
            }
        }
        return photo;
    }

    /** The view at twice the photo's size, showing it. */
    private static FaceSegmentView view(Bitmap photo) {
        FaceSegmentView view = new FaceSegmentView(RuntimeEnvironment.getApplication());
        // The view gets its size before setImage; at this doubled scale screen (60,80) lands on
        // photo (30,40), inside the person, and screen (4,4) lands on photo (2,2), in the
        // background.
        view.layout(0, 0, 120, 160);
        view.setImage(photo);
        return view;
    }

    private static void stroke(FaceSegmentView view, float y) {
        // All three events share one timestamp; the drag runs from screen x 10 to 110 at a fixed
        // y, so a stroke at y 140 crosses photo row 70, below the person.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 110, y, 0));
    }

    private static int drawnAt(FaceSegmentView view, int x, int y) {
        // Each call draws into a fresh screen-sized bitmap, so the pixel read reflects only the
        // current state.
        Bitmap screen = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    @Test
    public void eachModeKeepsItsOwnHistory() {
        FaceSegmentView view = view(photo());
        // Strokes are expected to be recorded only once segment has produced a mask.
        view.segment();
        stroke(view, 20);
        assertTrue(view.hasHistory(1));

        view.setOptionMode(false);
        assertFalse(view.hasHistory(1));
        stroke(view, 60);
        assertTrue(view.hasHistory(1));
        // After one undo the query with argument 1 turns false and the one with argument 2 turns
        // true, so the two arguments report different sides of the history.
        view.undo();
        assertFalse(view.hasHistory(1));
        assertTrue(view.hasHistory(2));

        view.setOptionMode(true);
        assertTrue(view.hasHistory(1));
        assertFalse(view.hasHistory(2));
        // The first mode holds two entries after one segment and one stroke, unaffected by the
        // other mode's stroke and undo.
        assertEquals(2, view.getHistorySize(1));
    }

    @Test
    public void coverShowsOnlyOnceTheMaskIsThere() {
        FaceSegmentView view = view(photo());
        view.setShowCover(true);
        view.segment();
        // Refused before the mask: the person still shows under the mask's tint.
        assertNotEquals(RED, drawnAt(view, 60, 80));

        view.setShowCover(true);
        assertEquals(RED, drawnAt(view, 60, 80));
        // With the cover on, the person keeps its exact colour, while the background at screen
        // (4,4) turns black.
        assertEquals(Color.BLACK, drawnAt(view, 4, 4));
        view.setShowCover(false);
        assertNotEquals(Color.BLACK, drawnAt(view, 4, 4));
    }

    private static int alpha(FaceSegmentView view, int x, int y) {
        // The mask is addressed in photo coordinates, so (30,70) lies on the row crossed by
        // strokes at screen y 140.
        return Color.alpha(view.getMaskImage().getPixel(x, y));
    }

    @Test
    public void segmentAgainAndALargerPhoto() {
        FaceSegmentView view = view(photo());
        view.segment();
        stroke(view, 140);
        view.segment();
        // Segmenting again drops the mark left by the earlier stroke.
        assertEquals(0, alpha(view, 30, 70));
        stroke(view, 140);
        assertTrue(alpha(view, 30, 70) > 0);

        // Scaling without filtering keeps colours exact; the new photo's person spans x 30-89 and
        // y 40-119, so (115,155) is background.
        view.setImage(Bitmap.createScaledBitmap(photo(), 120, 160, false));
        view.segment();
        view.setShowCover(true);
        assertEquals(Color.BLACK, drawnAt(view, 115, 155));
    }

    @Test
    public void undoBeforeSegmentAndStrokesAfterRelease() {
        FaceSegmentView view = view(photo());
        // Undo and redo with no mask are expected to do nothing and not throw.
        view.undo();
        view.redo();
        view.segment();
        view.setOptionMode(false);
        stroke(view, 140);
        // Release is expected to clear the history, even in the second option mode.
        view.release();
        assertFalse(view.hasHistory(1));

        // A new image and segment after release make strokes work again.
        view.setImage(photo());
        view.segment();
        stroke(view, 140);
        assertTrue(alpha(view, 30, 70) > 0);
        view.release();
        // Undo after release must not throw.
        view.undo();
    }
}
