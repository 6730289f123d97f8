/*
 * Checks a multi-pick gallery flow end to end. setUp writes three empty JPEG files, the newest in
 * a Selfie subfolder, plus a text file, and builds a bare caller activity. The test starts the
 * gallery through the Gallery builder, opens the started screen with screen, taps cells with tap
 * and presses Done. The listener records each result it is given and returns an intent with action
 * "next", which the gallery is expected to start after handing the pick over.
 */
package com.seltezo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cam001.selfie.AppSettings;
import com.cam001.gallery.Gallery;
import com.cam001.gallery.GalleryActivity;
import com.cam001.gallery.OnResultListener;
import com.cam001.gallery.data.PhotoInfo;
import com.cam001.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final File[] photos = new File[3];
    /**
     * Results passed to onResultAttached, in call order.
     */
    private final List<Object> heard = new ArrayList<>();
    private Activity caller;

    private final OnResultListener listener = new OnResultListener() {
        @Override
        public Intent onResultAttached(Object result) {
            heard.add(result);
            return new Intent("next");
        }
    };

    @Before
    public void setUp() throws Exception {
        File dcim = new File(AppSettings.getInstance().getGalleryFolder());
        for (int i = 0; i < photos.length; i++) {
            // Newest first: IMG_2, IMG_1, IMG_0, with the newest in a subfolder.
            photos[i] = new File(i == 2 ? new File(dcim, "Selfie") : dcim, "IMG_" + i + ".jpg");
            photos[i].getParentFile().mkdirs();
            photos[i].createNewFile();
            // Modification times run from 1,000,000 ms for IMG_0 to 3,000,000 ms for IMG_2.
            photos[i].setLastModified(1000000L * (i + 1));
        }
        // A non-image file in the same folder; the taps below still find only the three photos at
        // positions 0 to 2.
        new File(dcim, "notes.txt").createNewFile();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen the caller started for the request code, as the system would. */
    private <T extends GalleryActivity> T screen(Class<T> type, int requestCode) {
        // Consumes the caller's next started-for-result intent, so each call pairs with one exec.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void tap(GalleryActivity gallery, int position) {
        ((GridView) gallery.findViewById(R.id.gallery_grid)).performItemClick(null, position, 0);
    }

    @Test
    public void aMultiPickHandsOnThePhotosInTheOrderChosenWithinItsLimits() {
        // Lower and upper limits of 2 and 2: one pick keeps Done disabled, and a third pick is
        // refused.
        Gallery.build(1).multiChoice().multiLimitNumber(2, 2).multiMaxNumber(9).listen(listener)
                .exec(caller, 4099, GalleryMultiActivityExtend.class);
        GalleryMultiActivityExtend gallery = screen(GalleryMultiActivityExtend.class, 4099);
        TextView done = gallery.findViewById(R.id.gallery_done);

        tap(gallery, 2);
        // One pick is below the lower limit of 2.
        assertFalse(done.isEnabled());
        tap(gallery, 0);
        tap(gallery, 1);
        // The third tap goes past the limit of 2 and only gets the max-reached toast naming 2.
        assertEquals(gallery.getString(R.string.gallery_max_reached, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("Done (2/2)", done.getText().toString());
        done.performClick();

        List<?> picked = (List<?>) heard.get(0);
        // Position 2 holds IMG_0 and position 0 holds IMG_2, so the list follows the order of the
        // taps, not the grid's order.
        assertEquals(photos[0].getPath(), ((PhotoInfo) picked.get(0))._data);
        assertEquals(photos[2].getPath(), ((PhotoInfo) picked.get(1))._data);
        // The intent the listener returned is what the gallery starts next.
        assertEquals("next", shadowOf(gallery).getNextStartedActivity().getAction());
    }
}
