/*
 * Lets the user tap three points on a photo and returns them with a face box around them. Each tap
 * is mapped into the photo's pixels, stored in marks and drawn as a green dot on a fresh copy of
 * the photo. count picks the hint to show and enables OK only once there are three marks, so
 * returnFace always reads six set coordinates.
 */
package com.seltezo.advanceeditor.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.seltezo.advanceeditor.FaceImageStore;

/**
 * The user marks the face on the editor's photo (FaceImageStore, key editoract_uniq_key): the
 * left eye, the right eye, then the mouth; a fourth tap starts over. OK returns face_info (a
 * FaceInfo in the photo's pixels) and target_mode as given.
 */
public class FacePointActivity extends Activity {

    private static final int[] HINTS = {R.string.edt_face_left_eye, R.string.edt_face_right_eye,
            R.string.edt_face_mouth, R.string.edt_face_done};

    private Bitmap photo;
    private ImageView imageView;
    private TextView hintView;
    private View doneButton;
    /**
     * Pixel coordinates as x, y pairs: the left eye at indexes 0 and 1, the right eye at 2 and 3,
     * the mouth at 4 and 5.
     */
    private final int[] marks = new int[6];
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = FaceImageStore.getInstance().take(getIntent().getIntExtra("editoract_uniq_key", 0));
        // Without a photo there is nothing to mark, so the activity closes before any layout is
        // set.
        if (photo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_face_point);
        imageView = (ImageView) findViewById(R.id.face_point_image);
        imageView.setImageBitmap(photo);
        hintView = (TextView) findViewById(R.id.face_point_hint);
        hintView.setText(HINTS[0]);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mark(event.getX(), event.getY());
                }
                // Returning true for every event keeps the gesture coming to this listener, so the
                // ACTION_UP that places a mark arrives.
                return true;
            }
        });
        findViewById(R.id.face_point_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton = findViewById(R.id.face_point_done);
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnFace();
            }
        });
    }

    private void mark(float x, float y) {
        // A tap after the third mark starts a new set from the left eye, and the old pairs are
        // overwritten as the new taps come in.
        if (count == 3) {
            count = 0;
        }
        float[] point = {x, y};
        // The inverse of the image matrix maps the touch from view space back to bitmap pixels,
        // undoing the view's scaling and offset.
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        // Each value is rounded and clamped to the photo, so a tap in the view's empty border
        // lands on the nearest edge pixel: -4.6 rounds to -5 and becomes 0.
        marks[count * 2] = Math.max(0, Math.min(photo.getWidth() - 1, Math.round(point[0])));
        marks[count * 2 + 1] = Math.max(0, Math.min(photo.getHeight() - 1, Math.round(point[1])));
        count++;

        // Each tap draws on a new copy of the clean photo, so only the current marks appear and
        // dots from an earlier round vanish.
        Bitmap shown = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        Canvas canvas = new Canvas(shown);
        // Dots scale with the photo: 800 pixels on the short side gives a radius of 20, and under
        // 120 pixels the floor of 3 applies.
        float radius = Math.max(3, Math.min(shown.getWidth(), shown.getHeight()) / 40f);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(marks[i * 2], marks[i * 2 + 1], radius, paint);
        }
        imageView.setImageBitmap(shown);
        hintView.setText(HINTS[count]);
        doneButton.setEnabled(count == 3);
    }

    /** The face's box reaches half the eyes' distance beyond the marks, within the photo. */
    private void returnFace() {
        int left = Math.min(marks[0], Math.min(marks[2], marks[4]));
        int right = Math.max(marks[0], Math.max(marks[2], marks[4]));
        int top = Math.min(marks[1], Math.min(marks[3], marks[5]));
        int bottom = Math.max(marks[1], Math.max(marks[3], marks[5]));
        // With the eyes at x 100 and 180 and the mouth at x 140, the margin is 40 and the box runs
        // from 60 to 220 across. The margin is never below 1.
        int margin = Math.max(1, Math.abs(marks[2] - marks[0]) / 2);
        Rect face = new Rect(left - margin, top - margin, right + margin, bottom + margin);
        face.intersect(0, 0, photo.getWidth(), photo.getHeight());
        Intent data = new Intent();
        data.putExtra("face_info", new FaceInfo(face, marks.clone()));
        data.putExtra("target_mode", getIntent().getIntExtra("target_mode", 0));
        setResult(RESULT_OK, data);
        finish();
    }
}
