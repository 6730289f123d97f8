/*
 * The gallery screen with multiple choice. chosen records the photos in the order they were
 * tapped. Each grid cell's mark is the photo's 1-based place in that order. The Done button shows
 * the count against the maximum, is enabled only once the minimum is reached, and finishes with a
 * copy of the choice.
 */
package com.seltezo.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cam001.gallery.Gallery;
import com.cam001.gallery.GalleryActivity;
import com.cam001.gallery.data.PhotoInfo;
import com.cam001.selfie.R;

import java.util.ArrayList;

/**
 * The gallery's multi pick: taps choose and unchoose photos (numbered in order); Done hands them on
 * as a List of PhotoInfo, or returns them as the result's "key_photos".
 */
public class GalleryMultiActivityExtend extends GalleryActivity {

    /**
     * The order matters: the number shown on each photo is its index here plus one.
     */
    private final ArrayList<PhotoInfo> chosen = new ArrayList<>();
    private int max;
    private int min;
    private TextView done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fall back to 9 and 1 when the launching intent does not carry the limits.
        max = getIntent().getIntExtra(Gallery.EXTRA_MAX, 9);
        min = getIntent().getIntExtra(Gallery.EXTRA_MIN, 1);
        done = (TextView) findViewById(R.id.gallery_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets a copy, so it is not affected by later changes to chosen. The
                // result intent carries chosen under "key_photos".
                finishPick(new ArrayList<>(chosen), new Intent().putParcelableArrayListExtra("key_photos", chosen));
            }
        });
        // Sets the initial label and disables Done while fewer than min photos are chosen.
        updateDone();
    }

    @Override
    protected String markOf(int position) {
        // indexOf relies on PhotoInfo's equals. For example, the third photo tapped is at index 2
        // and shows "3"; a photo that is not chosen shows "".
        int index = chosen.indexOf(photos.get(position));
        return index < 0 ? "" : String.valueOf(index + 1);
    }

    @Override
    protected void onPhotoClick(int position) {
        PhotoInfo photo = photos.get(position);
        // remove returns true when the photo was already chosen, so a second tap unchooses it.
        // Only a new photo is checked against the maximum: with max 9 and nine chosen, a tenth tap
        // only shows the toast.
        if (!chosen.remove(photo)) {
            if (chosen.size() >= max) {
                Toast.makeText(this, getString(R.string.gallery_max_reached, max), Toast.LENGTH_SHORT).show();
                return;
            }
            chosen.add(photo);
        }
        // The whole grid is refreshed because removing one photo renumbers every photo chosen
        // after it.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText(getString(R.string.gallery_done, chosen.size(), max));
        // Done stays disabled until the count reaches min. For example, with min 1 it is disabled
        // while nothing is chosen.
        done.setEnabled(chosen.size() >= min);
    }
}
