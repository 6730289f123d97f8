/*
 * Decodes the photo to show, bounded by the display's longer side, and wires four buttons. Share
 * passes the intent's data uri to the system chooser with read permission. Back finishes with no
 * result. Home and stickers both go through finishWith, so the caller gets RESULT_OK plus a single
 * extra that tells it where to go next.
 */
package com.seltezo.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cam001.selfie.R;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;

/**
 * Shows a saved photo (the intent's data, else shareImagePath) and shares its uri through the
 * system's chooser. Home returns toback naming the home screen, so each screen on the way closes;
 * More stickers (when the editor was opened for a sticker) returns shareActivityReturnType 3;
 * Back returns nothing.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The longer screen side is passed as both the width and the height bound, so a portrait
        // or a landscape photo gets the same limit. On a 1080x1920 display both bounds are 1920.
        int size = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // This uri is also the one the share button later puts into EXTRA_STREAM. The
        // shareImagePath extra is read only to display the image.
        Uri uri = getIntent().getData();
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(uri != null
                ? BitmapUtils.decodeUri(uri, this, size, size)
                : BitmapUtils.decodeFile(getIntent().getStringExtra("shareImagePath"), size, size));
        findViewById(R.id.share_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                // Without this flag the app that receives the intent could not open a content uri
                // owned by this app.
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser makes the system list the apps that can take the intent, under the
                // share_title text.
                startActivity(Intent.createChooser(send, getString(R.string.share_title)));
            }
        });
        findViewById(R.id.share_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });
        findViewById(R.id.share_btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(new Intent().putExtra("toback", "com.seltezo.selfie.MainActivity"));
            }
        });
        View stickers = findViewById(R.id.share_btn_stickers);
        // The button is shown only when the caller set sticker_type to true. GONE hides it and
        // also frees its layout space.
        stickers.setVisibility(getIntent().getBooleanExtra("sticker_type", false) ? View.VISIBLE : View.GONE);
        stickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(new Intent().putExtra("shareActivityReturnType", 3));
            }
        });
    }

    private void finishWith(Intent result) {
        // The result has to be set before finish; otherwise the caller would receive
        // RESULT_CANCELED instead of these extras.
        setResult(RESULT_OK, result);
        finish();
    }
}
