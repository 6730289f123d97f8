/*
 * Walks the folder passed as EXTRA_FOLDER recursively, keeps files with common image extensions,
 * sorts them by last-modified time with the newest first, and shows them in a grid with Glide. A
 * tap goes to onPhotoClick, which subclasses may override together with markOf. finishPick then
 * hands the result to the listener stored by Gallery.exec, or returns it as the activity result.
 * The screen expects to be started by Gallery.exec, which always puts the folder extra.
 */
package com.cam001.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cam001.gallery.data.PhotoInfo;
import com.cam001.selfie.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The gallery: a grid of the photos in a folder (and its subfolders), newest first. A tap picks one.
 */
public class GalleryActivity extends Activity {

    protected final List<PhotoInfo> photos = new ArrayList<>();
    protected final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused: a recycled cell keeps its views, and the image and mark are set
            // again for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.gallery_item_image);
            Glide.with(GalleryActivity.this).load(new File(photos.get(position)._data)).centerCrop().into(image);
            TextView mark = (TextView) convertView.findViewById(R.id.gallery_item_mark);
            String text = markOf(position);
            mark.setText(text);
            // An empty mark hides the label, so a single pick shows only images.
            mark.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // photos is filled and sorted once here, before the adapter is attached.
        collect(new File(getIntent().getStringExtra(Gallery.EXTRA_FOLDER)));
        Collections.sort(photos, new Comparator<PhotoInfo>() {
            @Override
            public int compare(PhotoInfo a, PhotoInfo b) {
                // Comparing b before a gives descending order, so a file modified later sorts
                // earlier.
                return Long.compare(new File(b._data).lastModified(), new File(a._data).lastModified());
            }
        });
        GridView grid = (GridView) findViewById(R.id.gallery_grid);
        grid.setEmptyView(findViewById(R.id.gallery_empty));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(position);
            }
        });
    }

    private void collect(File folder) {
        // listFiles returns null for a path that is not a readable directory; such a folder just
        // adds nothing.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so that extensions such as .JPG also match; directories are searched at
            // any depth.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                photos.add(new PhotoInfo(file.getPath()));
            }
        }
    }

    /** The text over a photo's cell; a single pick marks none. */
    protected String markOf(int position) {
        return "";
    }

    /**
     * The pick is a PhotoInfo for the listener, and a file Uri of the same path serves as the
     * result data.
     */
    protected void onPhotoClick(int position) {
        PhotoInfo photo = photos.get(position);
        finishPick(photo, new Intent().setData(Uri.fromFile(new File(photo._data))));
    }

    /**
     * Hands the pick to the caller's listener and starts the Intent it gives, answering OK with no
     * data; without one, the pick (data) is the activity result.
     */
    protected void finishPick(Object result, Intent data) {
        OnResultListener listener = Gallery.listener;
        // Cleared before the listener runs, so the listener serves one pick and a later gallery
        // started without one returns its result as data.
        Gallery.listener = null;
        Intent next = listener == null ? null : listener.onResultAttached(result);
        if (next != null) {
            startActivity(next);
            // The caller already got the pick through the listener, so the result carries no data.
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
