/*
 * Runs the photo editor screen: it loads the image named by the launching intent on a background
 * thread, checks the image for a face, and swaps between a reusable main view and mode-specific
 * editor views built by a factory. currentView, editorController and editMode are shared by every
 * path, so the controller and main view must exist before the load starts, and both finish and
 * onDestroy release the controller and set it to null. Saving and sharing arrive as handler
 * messages and run on a worker thread behind a progress indicator. The face-point screen (request
 * 1) and the share screen (request 2) report back through onActivityResult. Launches by a SEND or
 * EDIT intent are finished whenever the screen pauses, unless it is deliberately opening another
 * screen.
 */
package com.seltezo.selfie.editor.advance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cam001.ads.AdsManager;
import com.cam001.base.ShopCallback;
import com.cam001.stat.ClickLogger;
import com.cam001.stat.EventReporter;
import com.cam001.stat.PageLogger;
import com.cam001.stat.SaveLogger;
import com.cam001.stat.ShareLogger;
import com.cam001.stat.StickerLogger;
import com.cam001.stat.ThirdPartyLogger;
import com.cam001.util.DeviceConfig;
import com.cam001.util.FileNameUtils;
import com.cam001.util.MediaStoreUtil;
import com.cam001.util.PathUtils;
import com.cam001.util.PermissionUtils;
import com.cam001.util.ResourceChecker;
import com.cam001.util.TraceUtils;
import com.cam001.util.ToastUtil;
import com.cam001.gles.ShaderUtil;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.dialog.DialogFactory;
import com.cam001.selfie.route.Activity;
import com.cam001.selfie.route.Router;
import com.seltezo.advanceeditor.FaceImageStore;
import com.seltezo.advanceeditor.face.FacePointActivity;
import com.seltezo.advanceeditor.view.EditorViewMain;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.seltezo.selfie.widget.SubscribeDialog;
import com.seltezo.share.ShareActivity;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.UnlockCallback;
import com.cydelor.advanceditor.editbase.base.ActionListener;
import com.cydelor.advanceditor.editbase.base.EditorAnimationEndListener;
import com.cydelor.advanceditor.editbase.base.PackageCallback;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.advanceditor.editbase.face.FaceEditor;
import com.cydelor.advanceditor.editbase.factory.EditorViewFactory;
import com.cydelor.advanceditor.editbase.util.ImageLoader;
import com.cydelor.advanceditor.editbase.util.TaskUtils;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.view.EditorViewStamp;
import com.cydelor.beautyedit.FaceEditorFactory;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.common.utils.ToastHelper;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.ShopPackageUtil;
import com.cydelor.shop.extension.model.ShopDetailOpener;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

@Activity(path = "editor")
public class EditorActivity extends BaseActivity implements EditorViewMain.ActionCallback {

    /**
     * Image being edited, as taken from the intent; reused when returning to the main view and
     * when opening the face-point screen.
     */
    private Uri imageUri;
    /**
     * Media store entry of the last save; null until the first save, and saveImage checks it to
     * decide whether an unchanged photo still needs writing before it is shared.
     */
    private Uri savedUri;
    private EditorController editorController = null;
    private FaceEditor faceEditor = null;

    /**
     * Whichever editor view is on screen; switchEditMode replaces it, and lifecycle, busy and
     * modified checks all go to it.
     */
    public EditorViewBase currentView = null;
    /**
     * Built once in onCreate and reused each time the editor returns to mode 0, instead of being
     * recreated.
     */
    private EditorViewMain mainView;

    /**
     * Path of the last saved file; when it is non-null, a plain back press reports RESULT_OK to
     * the caller.
     */
    private String savedImagePath;
    private String stickerType;
    /**
     * Set to "activity", "edit" or "selfie" by handleStickerType and handed to the main view and
     * to the sticker view.
     */
    public String fromActivity = "";
    /**
     * Both extras default to 1 when absent; handleStickerType treats a gallery value of 2 as
     * "opened from the editor side".
     */
    public int shareCallFromBrowse;
    public int shareCallFromGallery;

    /**
     * Current mode, where 0 is the main view; after a load it decides whether a missing face
     * brings up the face-point dialog.
     */
    private int editMode;
    private boolean downToEditor = false;
    /**
     * Time of the last accepted save-and-share click; used to drop repeat clicks that fall inside
     * the double-tap timeout.
     */
    public long lastSaveClickTime = 0L;

    /**
     * While true, the next onResume asks for storage permission; it is set back to true after the
     * user is sent to the settings screen, so returning asks again.
     */
    private boolean firstResume = true;
    /**
     * True when the activity was started by a SEND or EDIT intent; such launches finish on pause
     * and show a toast after saving.
     */
    private boolean thirdPartyLaunch = false;
    /**
     * Background load thread; initImageAsync will not start a second one while it is alive, and
     * finish waits for it to end.
     */
    private Thread loadThread = null;
    /**
     * Category recorded by canUse and passed to every subscribe dialog opened later.
     */
    private String purchaseCategory;
    /**
     * True while this screen opens another one on purpose (face-point screen, shop), so onPause
     * does not finish a third-party launch; onResume clears it.
     */
    boolean leavingForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: thirdPartyLaunch must be set before the load callback reads it,
        // the controller must exist before the main view that takes it, and the content view is
        // set before loading so onImageReady reaches the view on screen.
        super.onCreate(savedInstanceState);

        checkThirdPartyAction();
        EditorUtils.setup(this);
        editorController = new EditorController(getApplicationContext());
        editorController.attach(this);
        faceEditor = FaceEditorFactory.create();
        editorController.setFaceEditor(faceEditor);

        mainView = new EditorViewMain(this, editorController);
        mainView.initView();
        mainView.setHandler(handler);
        mainView.setOnActionListener(actionListener);
        currentView = mainView;

        // A missing or invalid mode falls back to 0, the main view.
        editMode = getIntent().getIntExtra("extra_switch_mode", 0);
        if (!EditModeUtil.isValidMode(editMode)) {
            editMode = 0;
        }
        // switchEditMode only replaces currentView; the setContentView below shows whichever view
        // it chose, without the exit animation that changeEditMode runs.
        switchEditMode(editMode);
        editorController.setEditMode(editMode);
        // The report is sent only when the main view stayed current, meaning no other mode was
        // opened at start.
        if (currentView instanceof EditorViewMain) {
            EventReporter.report(appInfo.context,
                    "editpage_item_action_click",
                    "type", "beauty");
        }
        setContentView(currentView);

        initImageAsync();

        // These must be read before handleStickerType, which uses shareCallFromGallery to pick
        // fromActivity.
        shareCallFromBrowse = getIntent().getIntExtra("shareActivityCallFromBrowse", 1);
        shareCallFromGallery = getIntent().getIntExtra("shareActivityCallFromGallery", 1);

        // Reads currentView, so it depends on the mode switch above having run.
        hideAdIfNeeded();
        handleStickerType();
        downToEditor = getIntent().getBooleanExtra("down_to_editor", false);
    }

    /**
     * For premium users, hides the ad box in the view on screen; views that have no box_ad are
     * left alone.
     */
    private void hideAdIfNeeded() {
        if (appInfo.isPremium()) {
            if( currentView.findViewById(R.id.box_ad)!=null){
                currentView.findViewById(R.id.box_ad).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the image URI by intent action (SEND reads EXTRA_STREAM, EDIT reads the data URI and
     * falls back to EXTRA_STREAM, anything else reads the data URI), then loads it into the
     * controller. Returns false when no URI is found or every load attempt fails. It runs on the
     * load thread from initImageAsync.
     */
    private boolean loadImageFromIntent() {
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
            } else {
                if (intent.getData() != null) {
                    imageUri = intent.getData();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        boolean blnResult = false;
        if (imageUri != null) {
            // Only the main view is given the URI here; views for other modes are not.
            if (currentView instanceof EditorViewMain) {
                currentView.setUri(imageUri);
            }
            if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                blnResult = editorController.loadImage(imageUri.getPath());
            } else {
                String filePath = null;
                try {
                    filePath = getPathFromUri(imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A content URI that cannot be turned into a path, because getPathFromUri threw or
                // returned null, is counted as a failed path load, which leads to the stream
                // fallback below.
                if (TextUtils.isEmpty(filePath)) {
                    blnResult = false;
                } else {
                    blnResult = editorController.loadImage(filePath);
                }
                // When the path load fails, the image is read through the URI itself. From Android
                // N on, this happens only if read permission on that URI was granted to this
                // process.
                if (!blnResult) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int pid = android.os.Process.myPid();
                        int uid = android.os.Process.myUid();
                        // 检查读取权限
                        int checkUriPermission = this.checkUriPermission(imageUri, pid, uid, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        TraceUtils.log("EditorActivity", "pid " + pid + " uid " + uid + " permission " + checkUriPermission);
                        Log.e("EditorActivity", "uri scheme " + imageUri.getScheme() + " path " + imageUri.toString());
                        if (checkUriPermission == PackageManager.PERMISSION_GRANTED) {
                            blnResult = editorController.loadImageUri(imageUri);
                        } else {
                            blnResult = false;
                        }
                    } else {
                        blnResult = editorController.loadImageUri(imageUri);
                    }
                }
            }
        } else {
            TraceUtils.log("EditorActivity", "No image iput, exit.");
            return blnResult;
        }
        return blnResult;
    }


    public String getPathFromUri(Uri contentUri) throws Exception {
        String imagesUri = "content://" + this.getPackageName() + ".provider/images/";
        String rootUri = "content://" + this.getPackageName() + ".provider/root/";
        String fileUri = "content://" + this.getPackageName() + ".provider/files/";

        // Decoded first so percent escapes such as %20 become plain characters before the prefix
        // checks and the path join.
        String sourcePath = URLDecoder.decode(contentUri.toString());

        if (sourcePath.startsWith(imagesUri)) {
            return resolveInside(Environment.getExternalStorageDirectory(), sourcePath.substring(imagesUri.length()));
        } else if (sourcePath.startsWith(rootUri)) {
            // The rest is a path from the file system's root; only shared storage is read this way.
            String rootPath = new File("/", sourcePath.substring(rootUri.length())).getCanonicalPath();
            // The separator is added so a sibling such as /storage/emulated/0abc does not match
            // /storage/emulated/0. It also means the storage root itself is rejected, because only
            // paths below it pass.
            String basePath = Environment.getExternalStorageDirectory().getCanonicalPath();
            return rootPath.startsWith(basePath + File.separator) ? rootPath : null;
        } else if (sourcePath.startsWith(fileUri)) {
            return resolveInside(this.getFilesDir(), sourcePath.substring(fileUri.length()));
        } else {
            return PathUtils.getPath(this, contentUri);
        }

    }

    /**
     * Joins child under base, canonicalizes both (resolving ".." and symbolic links), and returns
     * the absolute, non-canonical path only if the target is base or lies below it. Example: base
     * /data/files with child "../x" canonicalizes to /data/x, which is not under "/data/files/",
     * so the result is null.
     */
    private static String resolveInside(File base, String child) throws IOException {
        File target = new File(base, child);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Avoids a doubled separator when base is the root "/".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (targetPath.equals(basePath) || targetPath.startsWith(prefix)) {
            return target.getAbsolutePath();
        }
        return null;
    }

    /**
     * Starts the background load. When the load succeeds, it hands the source bitmap to the face
     * data and checks for a face, then tells the view the image is ready. When it fails, it shows
     * a toast and closes the screen. Face results are computed on the load thread, and only the
     * view update and dialog run on the UI thread.
     */
    private void initImageAsync() {
        // This guard stops two loads from running at once, for example when a face-point result
        // calls this again while the first load is still going.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }

        loadThread = ImageLoader.loadAsync(this, null, null, new ImageLoader.LoadCallback() {
            @Override
            public void onLoad() {
                boolean loaded = loadImageFromIntent();
                // If loading from the intent failed but the controller already holds an image, and
                // this is not a third-party launch, the existing image is kept and processed
                // instead of closing the screen.
                boolean needDetectFace = !loaded
                        && editorController != null
                        && editorController.isReady()
                        && !thirdPartyLaunch;

                if (loaded || needDetectFace) {
                    // The face data gets the source bitmap before the face check so both work on
                    // the same image.
                    editorController.getFaceData().setBitmap(editorController.getSourceData().getBitmap());
                    final boolean applied = applyFaceInfo(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentView.onImageReady();
                            // The no-face dialog appears only for modes that need a face; other
                            // modes open even when no face was found.
                            if (EditModeUtil.needsFace(editMode) && !applied) {
                                showNoFaceDialog(editMode);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(EditorActivity.this, R.string.edt_tst_load_failed);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Gives the face editor the source bitmap the first time only. When faceInfo is given, for
     * example points returned by the face-point screen, they are applied. Returns whether the face
     * editor now has a result; callers treat false as "no face".
     */
    private boolean applyFaceInfo(FaceInfo faceInfo) {
        if (!faceEditor.isInit()) {
            faceEditor.setBitmap(editorController.getSourceData().getBitmap());
        }
        if (faceInfo != null) {
            faceEditor.setFaceInfo(faceInfo);
        }
        return faceEditor.getResult() != null;
    }

    @Override
    public void finish() {
        // Blocks until the load thread and the current view's work thread end, so the controller
        // is not released while they still use it.
        if (loadThread != null && loadThread.isAlive()) {
            TraceUtils.log("EditorActivity", "wait...等待图片加载完成");
            TaskUtils.join(loadThread);
            loadThread = null;
            TraceUtils.log("EditorActivity", "finish...图片加载完成");
        }
        Thread workThread = currentView.getWorkThread();
        if (workThread != null && workThread.isAlive()) {
            TraceUtils.log("EditorActivity", "wait...等待图片处理完成");
            TaskUtils.join(workThread);
            TraceUtils.log("EditorActivity", "finish...图片处理完成");
        }

        // After this the controller is null; changeEditMode checks for that and does nothing once
        // the screen is finishing.
        if (editorController != null) {
            editorController.release();
            editorController = null;
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        // A third-party launch ends as soon as the user leaves the screen, except while
        // leavingForResult marks an intentional jump to another screen.
        if (thirdPartyLaunch && !leavingForResult) {
            finish();
        }
        currentView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AdsManager.start(getApplicationContext(), "YOUR_AD_UNIT_ID");
        EditorConfig.getInstance().setChannel(DeviceConfig.getInstance(getApplicationContext()).getChannel());
        // Cleared on every resume, so the next time the user leaves a third-party launch, it
        // finishes.
        leavingForResult = false; // 恢复标志

        // Storage permission is requested on the first resume only, and again after a return from
        // the settings screen.
        if (firstResume) {
            PermissionUtils.requestStoragePermission(this);
            firstResume = false;
        }

        currentView.resume();
        super.onResume();
        PageLogger.log(getApplicationContext(), "edit_onresume");
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the view is busy, so a running edit is never cut off.
        if (currentView.isBusy()) {
            return;
        }

        // A confirmation dialog appears only when the image was changed and at least one face was
        // found. Otherwise the screen closes at once and reports RESULT_OK if a save happened.
        if (currentView.isModified() && editorController.getFaceData().getFaceCount() != 0) {
            final Dialog dialog = DialogFactory.create(this,
                    this.getResources().getString(R.string.edt_lnl_quitmsg),
                    null,
                    null);
            View confirmButton = dialog.findViewById(R.id.alter_dialog_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checked again because work may have started after the dialog opened.
                    if (currentView.isBusy()) {
                        return;
                    }
                    dialog.dismiss();
                    finish();
                    onQuitDone();
                }
            });
            View cancelButton = dialog.findViewById(R.id.alter_dialog_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {
            setResult(savedImagePath != null ? RESULT_OK : RESULT_CANCELED);
            ClickLogger.log(this, "edit_back_click");
            finish();
            return;
        }
    }

    private void onQuitDone() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 comes from the share screen and request 1 from the face-point screen, as set
        // where each is started. After that, a share return type is handled for any successful
        // result.
        handleActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    String backActivity = null;
                    // "toback" names the activity the flow should return to. If it is not this
                    // class, the value is passed up to the caller and this screen closes.
                    if (data != null && data.hasExtra("toback")) {
                        backActivity = data.getStringExtra("toback");
                        if (!getClass().getCanonicalName().equals(backActivity)) {
                            Intent intent = new Intent();
                            intent.putExtra("toback", data.getStringExtra("toback"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;

                case 1: {
                    // A successful face-point result is expected to carry data; the user's face
                    // points are applied if the image is already loaded, otherwise the load is
                    // restarted.
                    FaceInfo faceInfo = data.getParcelableExtra("face_info");
                    if (editorController != null && editorController.isReady()) {
                        applyFaceInfo(faceInfo);
                    } else {
                        initImageAsync();
                    }
                    // Goes to the mode that was requested before the face-point screen opened,
                    // defaulting to 0.
                    int mode = data.getIntExtra("target_mode", 0);
                    currentView.onImageReady();
                    changeEditMode(mode);
                }
                break;
            }
            // Return types 1, 2, 4 and 5 are passed on to the caller unchanged and close this
            // screen. Type 3 stays here and opens mode 2, the sticker view. Any other value does
            // nothing.
            int returnType = data != null ? data.getIntExtra("shareActivityReturnType", 0) : 0;
            Log.v("requestCode", "returnType：" + returnType);
            switch (returnType) {
                //关闭当前Activity
                case 1:
                    Intent intentBack = new Intent();
                    intentBack.putExtra("shareActivityReturnType", 1);
                    setResult(RESULT_OK, intentBack);
                    finish();
                    break;
                case 2:
                    Intent intentGallery = new Intent();
                    intentGallery.putExtra("shareActivityReturnType", 2);
                    setResult(RESULT_OK, intentGallery);
                    finish();
                    break;
                case 3:
                    Log.v("EditorActivity", "RETURN_TYPE_OPEN_STICKER");
                    changeEditMode(2);
                    break;
                case 4:
                    Intent intentCamera = new Intent();
                    intentCamera.putExtra("shareActivityReturnType", 4);
                    setResult(RESULT_OK, intentCamera);
                    finish();
                    break;
                case 5:
                    Intent intentHome = new Intent();
                    intentHome.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, intentHome);
                    finish();
                    break;
            }

        } else if (requestCode == 1) {
            changeEditMode(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on a worker thread. It renders the current view's engine output through the controller,
     * writes it as a JPEG at a new path, registers it in the media store and broadcasts a media
     * scan. An unchanged save, or an unchanged share that already has a saved file, returns early
     * and reuses the earlier savedUri.
     */
    private void saveImage(boolean isShare) {
        // Sharing an unchanged photo that was never saved saves it first, so there is a file to share.
        if (!currentView.isModified() && (!isShare || savedUri != null)) {
            return;
        }
        long time = System.currentTimeMillis();
        // Each save gets a new time-based file name, so saving twice after two edits makes two
        // files.
        savedImagePath = FileNameUtils.generate(time);

        MediaStoreUtil.init();

        Bitmap bitmap = editorController.renderBitmap(currentView.getEngine());
        ShaderUtil.compressBitmapToJpeg(bitmap, savedImagePath);

        savedUri = MediaStoreUtil.insert(savedImagePath, time, 0,
                0L, null, getContentResolver());
        currentView.onSaved();

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(savedImagePath)));
        sendBroadcast(intent);
        // Share clicks are logged by the caller with a separate event, so only plain saves are
        // logged here.
        if (!isShare) {
            SaveLogger.log(this, "edit_save_click", getUsageStats());
        }
        // The toast is posted to the handler because this method runs off the UI thread.
        if (thirdPartyLaunch && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(EditorActivity.this.getApplicationContext(), R.string.edit_save_succeed);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        // Message 12290 saves and message 12295 saves and then opens the share screen. Both run
        // behind a progress indicator, and any exception is turned into a "save failed" toast
        // posted to the handler.
        switch (msg.what) {
            case 12290:
                TaskUtils.runWithProgress(this, "", "", new Runnable() {

                    @Override
                    public void run() {
                        try {
                            saveImage(false);
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(appInfo.context, R.string.file_save_failed);
                                }
                            });
                        }
                    }
                }, handler);
                break;
            case 12295:
                // Clicks inside the double-tap timeout of the last accepted click are dropped.
                // With a 300 ms timeout, a second tap 200 ms later is ignored and one 400 ms later
                // runs.
                if (System.currentTimeMillis() - lastSaveClickTime > ViewConfiguration.getDoubleTapTimeout()) {
                    lastSaveClickTime = System.currentTimeMillis();
                    TaskUtils.runWithProgress(this, "", "", new Runnable() {

                        @Override
                        public void run() {
                            try {
                                saveImage(true);
                                ShareLogger.log(EditorActivity.this, "edit_saveShare_click", getUsageStats());
                                Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                                // savedUri is either the file just written or, for an unchanged
                                // photo, an earlier save.
                                intent.setData(savedUri);
                                if (getIntent().getStringExtra("sticker_type") != null) {
                                    intent.putExtra("sticker_type", true);
                                }

                                // 通知相册更新
                                Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intentBroadcast.setData(Uri.fromFile(new File(savedImagePath)));
                                sendBroadcast(intentBroadcast);

                                intent.putExtra("shareImagePath", savedImagePath);

                                intent.putExtra("shareActivityCallFromGallery", 2);
                                intent.putExtra("share_from_activity", 0);
                                // Request code 2 sends the result to the "toback" and return-type
                                // handling in onActivityResult.
                                startActivityForResult(intent, 2);
                            } catch (Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(appInfo.context, R.string.file_save_failed);
                                    }
                                });
                            }
                        }
                    }, handler);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Sends each view's mode requests and back events to the same paths the activity uses itself.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void onModeChanged(int mode) {
            changeEditMode(mode);
        }

        @Override
        public void onBack(int lastEditMode) {
            onBackPressed();
        }
    };

    /**
     * Connects paid-resource requests from editor views to the unlock, shop and subscription
     * screens, converting resource info and callbacks through EditorUtils.
     */
    private ResourceListener resourceListener = new ResourceListener() {
        @Override
        public void onUnlock(ResourceInfo resourceInfo, UnlockCallback callback) {
            if (resourceInfo == null) {
                return;
            }

            ResourceUnlockUtil unlockUtil = new ResourceUnlockUtil();
            unlockUtil.unlock(EditorActivity.this, EditorUtils.toShopInfo(resourceInfo), EditorUtils.toCallback(callback));
        }

        @Override
        public void onPurchase(boolean isSubscribe, UnlockCallback callback) {
            // The third showWithFeature flag depends on the resources in use. It is true for a
            // null list, false when subscribing, for a single resource true unless its shop type
            // is 3, and for several resources true unless any has shop type 3. Example: two
            // resources with shop types 1 and 3 give false.
            List<ResourceInfo> resList = currentView.getUsedPurchaseResourceInfoList();
            if (resList == null) {
                final SubscribeDialog subscribeDialog = new SubscribeDialog();
                subscribeDialog.showWithFeature(EditorUtils.toShopInfoList(resList), isSubscribe, true, EditorActivity.this, EditorUtils.toCallback(callback), purchaseCategory);
                return;
            }
            if (isSubscribe) {
                final SubscribeDialog subscribeDialog = new SubscribeDialog();
                subscribeDialog.showWithFeature(EditorUtils.toShopInfoList(resList), isSubscribe, false, EditorActivity.this, EditorUtils.toCallback(callback), purchaseCategory);
            } else if (resList.size() == 1) {
                ResourceInfo resourceInfo = resList.get(0);
                final SubscribeDialog subscribeDialog = new SubscribeDialog();
                subscribeDialog.showWithFeature(EditorUtils.toShopInfoList(resList), isSubscribe, resourceInfo.getShoptype() != 3, EditorActivity.this, EditorUtils.toCallback(callback), purchaseCategory);
            } else {
                boolean isFetril = true;
                for (ResourceInfo res : resList) {
                    if (res.getShoptype() == 3) {
                        isFetril = false;
                        break;
                    }
                }
                final SubscribeDialog subscribeDialog = new SubscribeDialog();
                subscribeDialog.showWithFeature(EditorUtils.toShopInfoList(resList), isSubscribe, isFetril, EditorActivity.this, EditorUtils.toCallback(callback), purchaseCategory);
            }

        }

        @Override
        public void onPackageClick(ResourceInfo resourceInfo, PackageCallback packageCallback) {
            ShopResourcePackageV2 shopEntity = ShopPackageUtil.findPackage(EditorUtils.toShopInfo(resourceInfo));
            ShopCallback callback = EditorUtils.toPackageCallback(EditorActivity.this, shopEntity, packageCallback);
            new ShopDetailOpener(EditorActivity.this).open(shopEntity, false, callback);
        }

        @Override
        public void onSubscribe() {
            new SubscribeDialog().showDialog(false, false, true, EditorActivity.this, null);
        }

        @Override
        public void onOpenShop(int shopCategoryId) {
            if (thirdPartyLaunch) {
                // Opening the shop from a third-party launch must not finish the screen on pause.
                leavingForResult = true;
            }
            Router.getInstance().build("shop")
                    .putExtra("packageCategoryId", shopCategoryId)
                    .exec(EditorActivity.this);
        }

        // Open type 1 always returns true. For type 2 it returns false for VIP users and for
        // category 9; otherwise it records the purchase category and returns true when no paid
        // resources are in use or any used resource is still locked. Example: two used resources,
        // one unlocked and one locked, give true. Types 3 and any other value return false.
        @Override
        public boolean canUse(int categoryId, int openType) {
            if (openType == 1) {
                return true;
            }
            if (openType == 2) {
                if (AppSettings.getInstance().isVip()) {
                    return false;
                }
                if (categoryId == 9) {
                    return false;
                }
                purchaseCategory = PurchaseCategories.getCategory(categoryId);
                List<ResourceInfo> resList = currentView.getUsedPurchaseResourceInfoList();
                if (resList == null || resList.isEmpty()) {
                    return true;
                }
                boolean hasLocked = false;
                // The loop does not stop early; one locked resource is enough to make the result
                // true.
                for (ResourceInfo res : resList) {
                    if (!ResourceChecker.isUnlocked(EditorActivity.this, res.getResourceName())) {
                        hasLocked = true;
                    }
                }
                return hasLocked;
            }
            if (openType == 3) {
                return false;
            }
            return false;
        }
    };

    /**
     * Collects the controller's per-feature counters under fixed names for the save and share
     * logs.
     */
    private HashMap<String, Integer> getUsageStats() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("Filter", editorController.filterCount);
        map.put("Makeup", editorController.makeupCount);
        map.put("Stickers", editorController.stickersCount);
        map.put("Smooth", editorController.smoothCount);
        map.put("Lighten", editorController.lightenCount);
        map.put("Slim", editorController.slimCount);
        map.put("BigEye", editorController.bigEyeCount);
        map.put("RemoveDarkCircles", editorController.removeDarkCirclesCount);
        map.put("LightEyes", editorController.lightEyesCount);
        map.put("CleanTeeth", editorController.cleanTeethCount);

        return map;
    }

    /**
     * Replaces currentView without attaching it to the window; the caller shows it. Returns true
     * when no switch happened: the view is already in that mode, a face is needed but missing so
     * the no-face dialog was shown, or the factory had no view for the mode. Returns false after a
     * real switch. Mode 0 resets and reuses the main view.
     */
    private boolean switchEditMode(int targetMode) {
        if (currentView.getEditMode() == targetMode) {
            return true;
        }

        if (targetMode == 0) {
            mainView.reloadView();
            mainView.resetView();
            mainView.setEditorTagIcon();
            mainView.setUri(imageUri);
            currentView = mainView;
            currentView.setOnActionListener(actionListener);
        } else {
            // The face check is skipped while the controller is not ready; the load callback shows
            // the dialog later if needed.
            if (EditModeUtil.needsFace(targetMode) && editorController.isReady() && !applyFaceInfo(null)) {
                showNoFaceDialog(targetMode);
                return true;
            }
            EditorViewBase view = EditorViewFactory.create(this, editorController, targetMode);
            if (view == null) {
                return true;
            }
            currentView = view;
            currentView.setResourceListener(resourceListener);
            currentView.setOnActionListener(actionListener);
            // Only non-main modes are stored as the last mode in the editor config.
            EditorConfig.getInstance().setLastMode(targetMode);
            // Mode 2 builds a stamp view, which also needs to know where the editor was opened
            // from.
            if (targetMode == 2) {
                ((EditorViewStamp) currentView).setFromActivity(fromActivity);
            }
        }
        return false;
    }

    /**
     * Switches mode with an exit animation. The old view animates out, then a posted task pauses
     * and destroys it and shows the new one. The controller and editMode change only after
     * switchEditMode reports a real switch.
     */
    private void changeEditMode(int targetMode) {
        // After finish or onDestroy the controller is null, so late calls from dialogs or results
        // are ignored.
        if (editorController == null) {
            return;
        }

        final EditorViewBase oldView = currentView;
        if (switchEditMode(targetMode)) {
            return;
        }

        editorController.setEditMode(targetMode);
        editMode = targetMode;

        // With no old view there is nothing to animate, so the new view is shown at once.
        if (oldView == null) {
            setContentView(currentView);
            currentView.onShow();
            currentView.onEnter();
        } else {
            oldView.animateOut(new EditorAnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted so the old view is torn down after its animation callback has
                    // returned, not inside it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            oldView.pause();
                            oldView.destroy();
                            setContentView(currentView);
                            currentView.onShow();
                            currentView.onEnter();
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the user to mark face points by hand. Confirm opens the face-point screen with request
     * 1 and passes a copy of the source bitmap through FaceImageStore, keyed by a seconds
     * timestamp sent in the intent. Cancel, or any dismissal while not waiting for a result,
     * returns to the main view.
     */
    private void showNoFaceDialog(final int targetMode) {
        final Dialog dialog = DialogFactory.create(this,
                this.getResources().getString(R.string.edt_lbl_noface), null, null);
        View confirmButton = dialog.findViewById(R.id.alter_dialog_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageUri != null) {
                    // Set before dismissing so the dismiss listener knows a face result is coming
                    // and does not fall back to the main view.
                    waitingFaceResult = true;
                    leavingForResult = true;
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(appInfo.context, FacePointActivity.class);
                    intent.setData(imageUri);
                    // The key is whole seconds, so 12,345,678 ms becomes 12,345; the face-point
                    // screen uses it to find the stored bitmap.
                    int key = (int) (System.currentTimeMillis() / 1000);
                    intent.putExtra("editoract_uniq_key", key);
                    try {
                        // A mutable ARGB_8888 copy is stored so the face-point screen has its own
                        // bitmap. If copying fails, the error is logged and the screen still
                        // opens.
                        Bitmap copy = editorController.getSourceData().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        FaceImageStore.getInstance().put(key, copy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("target_mode", targetMode);
                    startActivityForResult(intent, 1);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("Enter", "1");
                    ClickLogger.logParams(appInfo.context, "edit_locate_askdialog_click", map);
                }
            }
        });

        View cancelButton = dialog.findViewById(R.id.alter_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                changeEditMode(0);

                HashMap<String, String> map = new HashMap<>();
                map.put("Enter", "0");
                ClickLogger.logParams(appInfo.context, "edit_locate_askdialog_click", map);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // waitingFaceResult is reset on every dismissal, so only the dismissal caused by
                // confirm skips the return to mode 0.
                if (!waitingFaceResult) {
                    changeEditMode(0);
                }
                waitingFaceResult = false;
            }
        });
    }

    /**
     * True from the confirm click until the dialog's dismiss listener runs.
     */
    private boolean waitingFaceResult = false;

    /**
     * A sticker_type extra opens the sticker mode right away and marks the origin as "activity".
     * Without it, a gallery value of 2 marks "edit" and anything else marks "selfie". The main
     * view receives the origin only if it is still the current view.
     */
    private void handleStickerType() {
        stickerType = getIntent().getStringExtra("sticker_type");
        if (stickerType != null) {
            fromActivity = "activity";
            changeEditMode(2);
            // Selection is delayed by 1500 ms so the sticker view's resources have time to load.
            // If they are still not ready by then, no sticker is selected.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (currentView instanceof EditorViewStamp) {
                        if (((EditorViewStamp) currentView).isResourceReady()) {
                            ((EditorViewStamp) currentView).selectSticker(stickerType);
                        }
                    }
                }
            }, 1500);
            HashMap<String, String> map = new HashMap<>();
            map.put("_ice_", "activity");
            StickerLogger.log(getApplicationContext(), "edit_sticker_button_click", map);
            Log.d("tp_onevent", "onBtnStamp activity");
        } else {
            if (shareCallFromGallery == 2) {
                fromActivity = "edit";
            } else {
                fromActivity = "selfie";
            }

        }
        Log.d("tp_from", "from_activity" + fromActivity);
        if (currentView instanceof EditorViewMain) {
            ((EditorViewMain) currentView).setEventArgs(fromActivity);
        }
    }

    @Override
    public void onDestroy() {
        // The controller is released here only if finish has not already released it.
        EditorUtils.release(this);
        currentView.destroy();
        if (editorController != null) {
            editorController.release();
            editorController = null;
        }
        super.onDestroy();
    }

    /**
     * For request code 10, a denied or empty result counts as refused. If the system says a
     * rationale should be shown, the explain dialog (type 1) appears; otherwise the settings
     * dialog (type 2) appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(1);
                    } else {
                        showPermissionDialog(2);
                    }
                }
                return;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Type 1 only offers a retry of the
     * request. Type 2 offers the settings screen, and its cancel button closes the editor.
     */
    private void showPermissionDialog(final int type) {
        final Dialog dialog = DialogFactory.create(this, null, null, null);
        dialog.setCancelable(false);
        TextView tipsTextView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirmTextView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        if (type == 1) {
            tipsTextView.setText(R.string.request_storage_show_tips);
            cancelTextView.setVisibility(View.GONE);
        } else if (type == 2) {
            tipsTextView.setText(R.string.request_setting_storage_permission);
            confirmTextView.setText(getString(R.string.setting));
            cancelTextView.setVisibility(View.VISIBLE);
        }

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    PermissionUtils.requestStoragePermission(EditorActivity.this);
                } else if (type == 2) {
                    openAppSettings(EditorActivity.this);
                    //引导用户到设置界面，当用户重新进入界面，调用resume。如果为false，不会调用授权弹框
                    firstResume = true;
                }
                dialog.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Opens the system screen for this app's details in a new task. From Gingerbread on it uses
     * the details-settings action with a package URI; older releases use the legacy settings class
     * with the package name as an extra.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Marks SEND and EDIT launches as third-party and logs which of the two it was; a null or
     * other action leaves the flag false.
     */
    private void checkThirdPartyAction() {
        String action = getIntent().getAction();
        if (action == null) {
            return;
        }
        boolean isShareTrigger = action.equals(Intent.ACTION_SEND);
        if (isShareTrigger) {
            ThirdPartyLogger.log(getApplicationContext(), "third_party_share");
        }
        boolean isEditTrigger = action.equals(Intent.ACTION_EDIT);
        if (isEditTrigger) {
            ThirdPartyLogger.log(getApplicationContext(), "third_party_edit");
        }
        if (isShareTrigger || isEditTrigger) {
            thirdPartyLaunch = true;
        }
    }

    @Override
    public boolean isThirdPartyLaunch() {
        return thirdPartyLaunch;
    }

    @Override
    public void hideMainAd() {
        if (appInfo.isPremium() && mainView != null) {
            if( mainView.findViewById(R.id.box_ad)!=null){
                mainView.findViewById(R.id.box_ad).setVisibility(View.GONE);
            }
        }
    }
}
