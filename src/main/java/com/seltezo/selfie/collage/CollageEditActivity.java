/*
 * Builds its layout in code: a title, then a three-column grid holding one square, centre-cropped
 * image per photo in the key_photos extra, each loaded from the photo's file path.
 */
package com.seltezo.selfie.collage;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam001.gallery.data.PhotoInfo;
import com.cam001.selfie.R;
import com.cydelor.common.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

/** The collage editor in its plainest form (route "collageedit"): the photos it was handed (key_photos). */
@com.cam001.selfie.route.Activity(path = "collageedit")
public class CollageEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(22);
        title.setText(R.string.home_btn_collage);
        layout.addView(title);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        // Each cell is a third of the screen width, so a 1080 px wide screen gives 360 px squares.
        int size = ScreenUtils.getScreenWidth(this) / 3;
        ArrayList<PhotoInfo> photos = getIntent().getParcelableArrayListExtra("key_photos");
        // Without the extra the grid stays empty and only the title shows.
        if (photos != null) {
            for (PhotoInfo photo : photos) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageURI(Uri.fromFile(new File(photo._data)));
                grid.addView(image, size, size);
            }
        }
        layout.addView(grid);
        setContentView(layout);
    }
}
