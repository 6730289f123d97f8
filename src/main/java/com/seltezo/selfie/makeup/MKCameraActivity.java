/*
 * Builds its layout in code: a title and, when a photo was handed in, an image view showing it.
 */
package com.seltezo.selfie.makeup;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam001.selfie.R;

import java.io.File;

/** The makeup screen in its plainest form (route "makeup"): the photo it was handed, if any. */
@com.cam001.selfie.route.Activity(path = "makeup")
public class MKCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(22);
        title.setText(R.string.makeup_name);
        layout.addView(title);
        String path = getIntent().getStringExtra("path");
        // The path extra wins over the intent's data Uri; with neither, only the title shows.
        Uri photo = path != null ? Uri.fromFile(new File(path)) : getIntent().getData();
        if (photo != null) {
            ImageView image = new ImageView(this);
            image.setImageURI(photo);
            layout.addView(image);
        }
        setContentView(layout);
    }
}
