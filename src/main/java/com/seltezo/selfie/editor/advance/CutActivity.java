/*
 * Lets the user cut a subject out of an image and then hands the result to a follow-up editor.
 * onCreate picks a decode size from the device tier, resolves the intent's image URI to a file
 * path or decodes it through the content resolver, and gives the bitmap to the segmentation view.
 * It then loads models on a background thread and runs automatic segmentation on the UI thread.
 * Brush strokes, undo/redo and the cut/erase mode go through the segmentation view. Confirming
 * scales the result into a shared cache and opens the next editor, whose "toback" result is passed
 * further back.
 */
package com.seltezo.selfie.editor.advance;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cam001.util.TraceUtils;
import com.cam001.util.PathUtils;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.AppSettings;
import com.seltezo.selfie.video.VideoPlayer;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.advanceditor.editbase.util.DeviceUtils;
import com.cydelor.advanceditor.editbase.util.ModelLoader;
import com.cydelor.beautyedit.BeautyEditFactory;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.ScreenUtils;
import com.cydelor.facesegment.FaceSegmentView;
import com.cydelor.facesegment.MagnifierView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class CutActivity extends BaseActivity implements View.OnClickListener, FaceSegmentView.OnActionUpListener {
    private Uri imageUri;

    private Bitmap sourceBitmap = null;

    private FaceSegmentView faceSegmentView = null;

    /**
     * Largest width and height passed to the bitmap decoders. It is 1600 on high-tier devices,
     * 1200 on medium ones and 1024 otherwise.
     */
    private int maxSize = DEFAULT_MAX_SIZE;
    private static final int DEFAULT_MAX_SIZE = 1600;

    private ImageView btnCancel;
    private ImageView btnSure;
    private TextView btnCut;
    private TextView btnErase;
    private SeekBar paintSizeSeek;
    private ImageView btnPrevious;
    private ImageView btnNext;
    private View helpView;
    private TextureView videoView;
    private ImageView btnPreview;
    private VideoPlayer videoPlayer;

    private Thread loadThread = null;
    private EditEngine beautyEditor = null;
    private boolean loadFinished = false;
    private boolean fitsScreen = true;
    /**
     * True until the first stroke ends, so updateNavIcons picks the undo/redo icon set only once.
     */
    private boolean iconsPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        if (!DeviceUtils.isMediumDevice()) {
            maxSize = 1024;
        } else {
            if (!DeviceUtils.isHighDevice()) {
                maxSize = 1200;
            }
        }
        beautyEditor = BeautyEditFactory.create();
        faceSegmentView = (FaceSegmentView)findViewById(R.id.facesegmentview);
        MagnifierView mv = (MagnifierView)findViewById(R.id.editor_magnifierView);
		faceSegmentView.setMagnifier(mv);
        // When this fails, finish() is called but onCreate keeps running. Every later step that
        // needs sourceBitmap is therefore guarded by res.
        boolean res = loadIntentImage();
        if(!res) {
            ToastUtils.show(this, R.string.edt_tst_load_failed);
            finish();
        }
        if(res) {
            faceSegmentView.setImage(sourceBitmap);
            startLoading();
        }
        // Drops any bitmap still left in the shared cache from an earlier confirm before this
        // screen makes a new one.
        if(EditorCache.cachedBitmap != null) {
            EditorCache.cachedBitmap.recycle();
            EditorCache.cachedBitmap = null;
        }
        btnCancel = (ImageView)findViewById(R.id.cut_btn_cancel);
        btnCancel.setOnClickListener(this);
        btnSure = (ImageView)findViewById(R.id.cut_btn_sure);
        btnSure.setOnClickListener(this);

        paintSizeSeek = (SeekBar)findViewById(R.id.editor_paint_size_seek);
        // Progress 50 matches the initial width: 50 × 4.5 × 14 / 100 = 31.5.
        paintSizeSeek.setProgress(50);
        faceSegmentView.setPaintWidth(31.5f);
        faceSegmentView.setActionUpListener(this);
        paintSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps progress 0–100 linearly onto a brush width of 0–63. It is applied only when
                // the drag ends, not on every change.
                float size = seekBar.getProgress() * 4.5f * 14.0f / 100.0f;
                faceSegmentView.setPaintWidth(size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        // Setting a listener makes the bar clickable, so touches on it are consumed here instead
        // of reaching views beneath it.
        findViewById(R.id.cut_top_bar_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnCut = (TextView)findViewById(R.id.cut_btn_cut);
        btnCut.setSelected(true);
        btnCut.setOnClickListener(this);
        btnErase = (TextView)findViewById(R.id.cut_btn_erase);
        btnErase.setOnClickListener(this);
        btnPrevious = (ImageView)findViewById(R.id.cut_btn_previous);
        btnPrevious.setOnClickListener(this);
        btnPrevious.setEnabled(false);
        btnNext = (ImageView)findViewById(R.id.cut_btn_next);
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(this);

        // fitsScreen is true when the image, drawn at full screen width, is at least as tall as
        // the space left between the 54dp top bar and the 86dp bottom area. That choice later
        // selects the white undo/redo icons.
        if(res) {
            int cutTopHeight = ScreenUtils.dp2px(getApplicationContext(), 54);
            int availableHeight = (ScreenUtils.getScreenHeight(getApplicationContext()) - ScreenUtils.dp2px(getApplicationContext(), 86) - cutTopHeight);
            int imageHeight = (int)(ScreenUtils.getScreenWidth(getApplicationContext()) * 1.0f / (sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight()));
            fitsScreen = (availableHeight <= imageHeight);
        }

        helpView = findViewById(R.id.cut_page_help_view);
        videoView = (TextureView)findViewById(R.id.vv_cutshow);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.height = (int) ((AppSettings.getInstance().screenHeight - ScreenUtils.dp2px(getApplicationContext(), 40) * 2) / 0.875f);
        videoView.setLayoutParams(lp);

        videoPlayer = new VideoPlayer(CutActivity.this, videoView, "file:///android_asset/cut_pro/cut_pro_video.mp4");
        videoPlayer.setLooping(true);

        findViewById(R.id.tip_title_btn).setOnClickListener(this);
        findViewById(R.id.cut_page_help_close).setOnClickListener(this);
        findViewById(R.id.cut_btn_help).setOnClickListener(this);

        btnPreview = (ImageView)findViewById(R.id.cut_btn_preview);
        // While the button is held, the view shows the cover (setShowCover(true)). Releasing it
        // turns the cover off again. Returning true keeps the following events of the gesture
        // coming to this listener.
        btnPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        faceSegmentView.setShowCover(true);
                        btnPreview.setImageResource(R.drawable.adedit_but_original_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        faceSegmentView.setShowCover(false);
                        btnPreview.setImageResource(R.drawable.adedit_but_original_normal);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open help panel is closed and its video stopped first. The activity is left only when
        // back is pressed with no panel showing.
        if (helpView.getVisibility() == View.VISIBLE){
            helpView.setVisibility(View.GONE);
            videoPlayer.stop();
            return;
        }
        super.onBackPressed();
    }

    private void startLoading() {
        // A loader that is still running is not started a second time.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }

        // The callback may arrive off the main thread, so segmentation is posted back to the UI
        // thread.
        loadThread = ModelLoader.start(this, null, null, new ModelLoader.Callback() {
            @Override
            public void onFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        faceSegmentView.segment();
                    }
                });
            }
        });
    }

    /**
     * Takes the URI from EXTRA_STREAM for SEND, from data (else EXTRA_STREAM) for EDIT, and from
     * data for any other action. It returns true only when sourceBitmap was decoded.
     */
    private boolean loadIntentImage() {
        Intent intent = getIntent();

        String action = intent.getAction();
        try {
            if (action != null && action.equals(Intent.ACTION_SEND)) {
                imageUri = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
            } else if (action != null && action.equals(Intent.ACTION_EDIT)) {
                imageUri = intent.getData();
                if (imageUri == null) {
                    imageUri = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                }
            } else if (intent.getData() != null) {
                imageUri = intent.getData();
            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch(IllegalArgumentException e) {
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        boolean res = true;
        if (imageUri != null) {
            // file URIs are decoded straight from their path. Other schemes first try a resolved
            // path and then fall back to decoding through the URI.
            if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                res = loadBitmapFromPath(imageUri.getPath());
            } else {
                String path = null;
                try {
                    path = resolveUriPath(imageUri);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(!TextUtils.isEmpty(path)) {
                    res = loadBitmapFromPath(path);
                }else {
                    res = false;
                }

                if(!res){
                    // From Android N on, the URI is decoded only if this process holds read
                    // permission for it. Otherwise the load fails.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int pid = android.os.Process.myPid();
                        int uid = android.os.Process.myUid();
                        int result = this.checkUriPermission(imageUri, pid, uid, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        TraceUtils.log("CutActivity", "pid " + pid + " uid " + uid + " permission " + result);
                        Log.e("CutActivity", "uri scheme " + imageUri.getScheme() + " path " + imageUri.toString());
						if(result == PackageManager.PERMISSION_GRANTED) {
							res = loadBitmapFromUri(imageUri);
						} else {
							res = false;
						}
                    } else {
                        res = loadBitmapFromUri(imageUri);
                    }
                }
            }
            return res;
        }
        TraceUtils.log("CutActivity", "No image iput, exit.");
        return false;
    }

    /**
     * Maps this app's own provider URIs to file paths. The images/ prefix maps under external
     * storage and files/ under the app's files directory. root/ is accepted only when the
     * canonical path lies inside external storage. The URI is decoded before prefix matching, and
     * null means it was rejected. Other URIs go to PathUtils.getPath.
     */
    public String resolveUriPath(Uri uri) throws Exception {
        final String external = "content://" + getPackageName() + ".provider" + "/images/";
        final String root = "content://" + getPackageName() + ".provider" + "/root/";
        final String file = "content://" + getPackageName() + ".provider" + "/files/";

        String decodedUri = URLDecoder.decode(uri.toString());
        if(decodedUri.startsWith(external)) {
            final File base = Environment.getExternalStorageDirectory();
            final String path = decodedUri.substring(external.length());
            return resolveInside(base, path);
        } else if(decodedUri.startsWith(root)) {
            // The rest is a path from the file system's root; only shared storage is read this way.
            final String path = new File("/", decodedUri.substring(root.length())).getCanonicalPath();
            final String base = Environment.getExternalStorageDirectory().getCanonicalPath();
            return path.startsWith(base + File.separator) ? path : null;
        } else if(decodedUri.startsWith(file)) {
            final File base = getFilesDir();
            final String path = decodedUri.substring(file.length());
            return resolveInside(base, path);
        }

        return PathUtils.getPath(this, uri);
    }

    /**
     * Joins path onto base after canonicalizing both, which resolves ".." and links. It returns
     * null when the result falls outside base: with base /a/files and path "../x", the target /a/x
     * does not start with "/a/files/".
     */
    private static String resolveInside(File base, String path) throws IOException {
        File baseDir = base.getCanonicalFile();
        File target = new File(baseDir, path).getCanonicalFile();
        String basePath = baseDir.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = target.getPath();
        // The separator-ended prefix stops a sibling such as /a/files2 from matching base
        // /a/files.
        if (targetPath.equals(basePath) || targetPath.startsWith(prefix)) {
            return target.getAbsolutePath();
        }
        return null;
    }

    /**
     * Both loaders replace sourceBitmap even on failure, so a failed attempt leaves it null.
     */
    public boolean loadBitmapFromUri(Uri uri) {
        sourceBitmap = BitmapUtils.decodeUri(uri, this, maxSize, maxSize);
        return sourceBitmap != null;
    }

    public boolean loadBitmapFromPath(String path) {
        sourceBitmap = BitmapUtils.decodeFile(path, maxSize, maxSize);
        if (sourceBitmap == null) {
            return false;
        } else {
            Log.e("jdoe", "bmpW:" + sourceBitmap.getWidth()  + "***" + sourceBitmap.getHeight());
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_btn_cancel:
                finish();
                break;
            case R.id.cut_btn_cut:
                btnCut.setSelected(true);
                btnErase.setSelected(false);
                faceSegmentView.setMode(true);
                break;
            case R.id.cut_btn_erase:
                btnCut.setSelected(false);
                btnErase.setSelected(true);
                faceSegmentView.setMode(false);
                break;
            case R.id.cut_btn_previous:
                // Index 2 gives the redo stack size and index 1 the undo stack size.
                int redoSize = faceSegmentView.getHistorySize(2);
                int undoSize = faceSegmentView.getHistorySize(1);
                int historySize = redoSize + undoSize;
                // History holds at most 20 steps; once full, the oldest step cannot be undone
                boolean previousNotAvailable = false;
                // For example, a total of 25 with undoSize 6 (25 − 20 + 1) means this undo reaches
                // the capped end, so the button is disabled afterwards.
                if (historySize >= 20) {
                    if (undoSize == (historySize - 20 + 1)) {
                        previousNotAvailable = true;
                    }
                }

                if (faceSegmentView.hasHistory(1)) {
                    faceSegmentView.undo();
                    // The current cut/erase choice is applied again after the history step.
                    faceSegmentView.setMode(!btnErase.isSelected());
                    if (previousNotAvailable) {
                        btnPrevious.setEnabled(false);
                    }else {
                        btnPrevious.setEnabled(true);
                        if (!faceSegmentView.hasHistory(1)) {
                            btnPrevious.setEnabled(false);
                        }
                    }
                    btnNext.setEnabled(faceSegmentView.hasHistory(2));
                }
                break;
            case R.id.cut_btn_next:
                if (faceSegmentView.hasHistory(2)) {
                    faceSegmentView.redo();
                    faceSegmentView.setMode(!btnErase.isSelected());
                    btnNext.setEnabled(true);
                    if (!faceSegmentView.hasHistory(2)) {
                        btnNext.setEnabled(false);
                    }
                    btnPrevious.setEnabled(faceSegmentView.hasHistory(1));
                }
                break;
            case R.id.cut_btn_sure:
                // With no segmentation result, a mutable copy of the whole source image is sent
                // on.
                Bitmap cutOut = faceSegmentView.getResultBitmap();
                if (null == cutOut) {
                    cutOut = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // The width is the screen width minus 30dp per side, and the height keeps the
                // aspect ratio. On a 1080px screen at density 3, width = 900, and a 1600×1200
                // result gives height 675.
                int width = ScreenUtils.getScreenWidth(getApplicationContext()) -  2 * ScreenUtils.dp2px(getApplicationContext(), 30);
                int height = (int)(width * 1.0f / (cutOut.getWidth() * 1.0f / cutOut.getHeight()));
                EditorCache.cachedBitmap = scaleBitmap(cutOut, width, height);
                Intent it = new Intent(this, EditorCutActivity.class);
                it.putExtra("shareActivityCallFromBrowse", 4);
                it.putExtra("extra_switch_mode", 1003);
                // Request code 35 is the one onActivityResult checks for the "toback" reply.
                startActivityForResult(it, 35);
                break;
            case R.id.cut_page_help_close:
            case R.id.tip_title_btn:
                // The panel is hidden only when the video is playing, and the help button opens it
                // only when it is not. Panel and playback therefore toggle together.
                if (videoPlayer.isPlaying()){
                    videoPlayer.stop();
                    helpView.setVisibility(View.GONE);
                }
                break;
            case R.id.cut_btn_help:
                if (!videoPlayer.isPlaying()){
                    videoPlayer.start();
                    helpView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scales by independent x and y factors, so the output has the requested size even if the
     * aspect ratio differs.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight)
    {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float)newWidth) / width, ((float)newHeight) / height);
        return Bitmap.createBitmap(bitmap, 0, 0, (int)width,(int)height, matrix, true);
    }

    @Override
    protected void onDestroy() {
        if(faceSegmentView != null) {
            faceSegmentView.release();
        }
        if(videoPlayer != null)
            videoPlayer.release();

        // The original is recycled only here. The confirm path gives EditorCache a separately
        // scaled bitmap instead.
        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActionUp() {
        // Runs after each stroke ends and sets undo/redo enabled from whether each history stack
        // is non-empty.
        updateNavIcons();
        btnPrevious.setEnabled(faceSegmentView.hasHistory(1));
        btnNext.setEnabled(faceSegmentView.hasHistory(2));
    }

    private void updateNavIcons() {
        if (iconsPending) {
            if (fitsScreen) {
                btnPrevious.setImageResource(R.drawable.adedit_editor_previous_white_select);
                btnNext.setImageResource(R.drawable.adedit_editor_next_white_select);
            } else {
                btnPrevious.setImageResource(R.drawable.adedit_editor_previous_select);
                btnNext.setImageResource(R.drawable.adedit_editor_next_select);
            }
            iconsPending = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A "toback" naming another activity is forwarded to this activity's caller, and this
        // screen finishes. A "toback" naming this class leaves it open.
        if (resultCode == RESULT_OK && requestCode == 35 && data != null && data.hasExtra("toback")) {
            String targetActivity = data.getStringExtra("toback");
            if (!getClass().getCanonicalName().equals(targetActivity)) {
                Intent result = new Intent();
                result.putExtra("toback",targetActivity);
                setResult(RESULT_OK, result);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
