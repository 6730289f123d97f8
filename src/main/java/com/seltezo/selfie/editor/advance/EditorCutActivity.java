/*
 * Hosts a cut-out editor: it builds an EditorController around the shared face manager, wraps it
 * in an EditorViewCut, loads the source image on a background thread and lays it over a chosen or
 * default background. Saves compress the controller's result bitmap to a JPEG, insert it into the
 * media store and broadcast a media-scanner request; one save path then opens the share screen
 * under request code 2, and that screen's result decides whether this activity finishes and what
 * it passes back. Background changes reach the UI through handler message 12297, which shows or
 * hides the background close button. An ACTION_SEND or ACTION_EDIT intent turns on third-party
 * mode, which closes the editor on pause unless the shop was opened. finish waits for the load and
 * work threads before it releases the controller.
 */
package com.seltezo.selfie.editor.advance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.cam001.ads.AdsManager;
import com.cam001.base.ShopCallback;
import com.cam001.gles.ShaderUtil;
import com.cam001.selfie.AppSettings;
import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.R;
import com.cam001.selfie.dialog.DialogFactory;
import com.cam001.selfie.route.Activity;
import com.cam001.selfie.route.Router;
import com.cam001.stat.EventReporter;
import com.cam001.util.DeviceConfig;
import com.cam001.util.MediaStoreUtil;
import com.cam001.util.PathUtils;
import com.cam001.util.PermissionUtils;
import com.cam001.util.ResourceChecker;
import com.cam001.util.ToastUtil;
import com.cam001.util.TraceUtils;
import com.seltezo.advanceeditor.adapter.background.OnBackgroundSelectListener;
import com.seltezo.advanceeditor.view.EditorViewCut;
import com.seltezo.advanceeditor.view.EditorViewMain;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.seltezo.selfie.widget.SubscribeDialog;
import com.seltezo.share.ShareActivity;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.advanceditor.editbase.base.PackageCallback;
import com.cydelor.advanceditor.editbase.base.OnActionListener;
import com.cydelor.advanceditor.editbase.base.UnlockCallback;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.face.FaceManager;
import com.cydelor.advanceditor.editbase.util.LoadUtil;
import com.cydelor.advanceditor.editbase.util.ThreadUtil;
import com.cydelor.beautyedit.BeautyEditor;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.shop.extension.model.ShopDetailOpener;
import com.cydelor.shop.extension.model.ShopPackageUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Activity(path = "editorcut")
public class EditorCutActivity extends BaseActivity implements EditorViewMain.EditorHost {

    private EditorViewCut editorView;
    /**
     * Created in onCreate and set to null by finish or onDestroy after release, which is why the
     * load task and the result handling test it for null before use.
     */
    private EditorController editBase = null;
    private FaceManager faceManager = null;
    public String fromSource = "";
    public int shareFromBrowseMode;
    public int shareFromGalleryMode;
    private boolean downToEditor = false;
    /**
     * Time of the last accepted save-and-share request (message 12295); a new request arriving
     * within the double-tap timeout of this value is ignored.
     */
    public long lastSaveTime = 0;
    /**
     * Makes onResume ask for storage permission once; the settings route in the permission dialog
     * sets it back to true so the request repeats when the user returns.
     */
    private boolean firstResume = true;
    private int switchMode;
    /**
     * Set only by parseIntentAction for ACTION_SEND or ACTION_EDIT intents; it makes onPause
     * finish the activity, shows a toast after each plain save and turns a not-ready controller
     * into a load failure.
     */
    private boolean thirdPartyMode = false;
    private String stickerType;
    /**
     * Holds the most recent load thread so loadEditorImage can refuse to start a second one and
     * finish can wait for it.
     */
    private Thread loadThread = null;
    /**
     * Set by onOpenShop in third-party mode and cleared on every resume, so only a pause caused by
     * opening the shop skips the third-party finish.
     */
    boolean shopOpened = false;
    private boolean pendingFlag = false;
    /**
     * Written by canUse from the item position and handed to the subscribe dialog in onPurchase,
     * so it reflects the last item type 2 check.
     */
    private String purchaseSource;
    /**
     * Media-store URI of the latest save; both share paths attach it as the share intent's data.
     */
    private Uri savedImageUri;
    /**
     * File path of the latest save; a non-null value makes a plain back press report RESULT_OK.
     */
    private String savedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the load starts, so thirdPartyMode already has its final value when the load
        // task checks it.
        parseIntentAction();
        editBase = new EditorController(getApplicationContext());
        editBase.attach(this);

        // 应用人脸信息管理器
        faceManager = BeautyEditor.getFaceManager();
        // The face manager is not initialized here; applyFaceInfo initializes it from the source
        // bitmap the first time it runs.
        editBase.setFaceEditor(faceManager);

        editorView = new EditorViewCut(this, editBase);
        editorView.setOnActionListener(mOnActionListener);
        editorView.setResourceListener(resourceListener);

        // A picked background replaces the current one and shows the close button; the close
        // button below returns to the default drawable and hides itself, both followed by a
        // preview refresh.
        editorView.getBgAdapter().setOnBackgroundSelectListener(new OnBackgroundSelectListener() {
            @Override
            public void onBackgroundSelected(Bitmap selectedBitmap, int position) {
                setBackgroundBitmap(selectedBitmap);
                editorView.refreshPreview();
            }
        });
        editorView.getBgCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackgroundBitmap(null);
                editorView.refreshPreview();
            }
        });
        editorView.getBgBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // This button saves through shareImage, which has no double-tap guard, unlike message
        // 12295.
        editorView.getBgSaveButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        // 获取编辑来源标识
        switchMode = getIntent().getIntExtra("extra_switch_mode", 0);
        // The raw extra goes into EditorConfig before validation; when isValidMode rejects it,
        // EditorConfig still keeps that value while the controller gets mode 0.
        EditorConfig.getInstance().setSwitchMode(switchMode);
        if (!EditModeUtil.isValidMode(switchMode)) {
            switchMode = 0;
        }
        editBase.setEditMode(switchMode);

        // 根据初始图片等参数初始化编辑器
        setContentView(editorView);
        // The view is attached before the load starts, so the load's completion callback refreshes
        // a view that is already on screen.
        loadEditorImage();

        // Both values default to 1 when the extra is absent, and they must be read before
        // handleStickerIntent, which checks shareFromGalleryMode.
        shareFromBrowseMode = getIntent().getIntExtra("shareActivityCallFromBrowse", 1);
        shareFromGalleryMode = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
        handleStickerIntent();
        downToEditor = getIntent().getBooleanExtra("down_to_editor", false);
    }

    /**
     * Saves on a worker thread behind a progress dialog, then opens the share screen with request
     * code 2. A failed save leaves the user here with a toast.
     */
    private void shareImage() {
        // Any exception from saving, including a failed compress or media-store insert, is caught
        // here, so the share screen opens only after a save completed.
        ThreadUtil.runWithProgress(this, "", "", new Runnable() {

            @Override
            public void run() {
                try {
                    saveImage();
                    // 跳转到分享页面
                    Intent intent = new Intent(EditorCutActivity.this, ShareActivity.class);
                    // The share screen gets both the media-store URI and the plain file path of
                    // the same JPEG.
                    intent.setData(savedImageUri);
                    intent.putExtra("shareImagePath", savedImagePath);
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    // The toast is posted to the handler because this runnable runs off the UI
                    // thread.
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

    /**
     * One timestamp names the file and dates the media-store row, so both describe the same save.
     * It returns a file URI, while savedImageUri keeps the media-store URI from insert.
     */
    private Uri saveImage() {
        Uri uri;
        long current = System.currentTimeMillis();
        savedImagePath = PathUtils.getPhotoSavePath(current);
        MediaStoreUtil.init();
        Bitmap cutOutBmp = editBase.getResultBitmap(editorView.getEngine());
        ShaderUtil.compressBitmapToJpeg(cutOutBmp, savedImagePath);
        savedImageUri = MediaStoreUtil.insert(savedImagePath, current, 0, 0L, null, getContentResolver());
        Intent media_scanner_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        uri = Uri.fromFile(new File(savedImagePath));
        media_scanner_intent.setData(uri);
        // The scanner broadcast carries the file URI, not the media-store URI.
        sendBroadcast(media_scanner_intent);
        return uri;
    }

    /**
     * A null bitmap means the default drawable. arg1 is 1 for a picked background (close button
     * shown) and 0 for the default (close button hidden). For example, the load task passes null,
     * so it sets the default background and hides the button. The return value is the controller's
     * result.
     */
    private boolean setBackgroundBitmap(Bitmap bitmap) {
        Message message = Message.obtain();
        // 通知界面更新背景关闭按钮
        message.what = 12297;
        boolean result;
        if (bitmap != null) {
            result = editBase.setBackground(bitmap);
            message.arg1 = 1;
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cut_default_bg);
            result = editBase.setBackground(bitmap);
            message.arg1 = 0;
        }
        // The message is sent whatever setBackground returned, so the button state follows the
        // request even when the controller rejected the bitmap.
        handler.sendMessage(message);
        return result;
    }

    /**
     * 加载编辑图片
     */
    private void loadEditorImage() {
        // A second call while a load is still alive does nothing; onActivityResult can call this
        // again when the controller is not ready.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
        loadThread = LoadUtil.startLoad(EditorCutActivity.this, null, null,
                new LoadUtil.LoadTask() {
                    @Override
                    public void load() {
                        // 加载图片
                        boolean status = setBackgroundBitmap(null);
                        // Setting the default background is the main success signal. If it failed,
                        // loading still counts as done when the controller reports ready outside
                        // third-party mode. For example, with status false, a ready controller and
                        // thirdPartyMode true, loadFinished is false, so the user sees a toast and
                        // the activity finishes.
                        boolean loadFinished = status || (editBase != null && editBase.isReady()
                                && !thirdPartyMode);
                        if (!status && !loadFinished) {
                            // Toast and finish run on the UI thread; finish then waits on this
                            // load thread, which by then is only returning.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.show(EditorCutActivity.this,
                                            R.string.edt_tst_load_failed);
                                    finish();
                                }
                            });
                            return;
                        }

                        // The display image gets the source bitmap before face data is prepared,
                        // and the face manager is initialized from that same bitmap.
                        editBase.getDisplayImage()
                                .setBitmap(editBase.getSourceData().getBitmap());
                        // Passing null keeps any face info already present and only initializes
                        // the manager if needed.
                        applyFaceInfo(null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 加载完成
                                editorView.refreshPreview();
                                // Refresh and load-finished notification happen on the UI thread
                                // after all background work above has finished.
                                editorView.onLoadFinished();
                            }
                        });
                    }
                });
    }

    /**
     * Initializes the shared face manager from the source bitmap if that has not happened yet,
     * applies the given info when it is not null, and returns whether the manager now holds face
     * info.
     */
    private boolean applyFaceInfo(FaceInfo info) {
        // check人脸数据是否加载成功
        if (!faceManager.isInitialized()) {
            faceManager.init(editBase.getSourceData().getBitmap());
        }

        // 应用数据
        if (info != null) {
            faceManager.setFaceInfo(info);
        }

        return faceManager.getFaceInfo() != null;
    }

    @Override
    public void finish() {
        // Both joins happen before release, so the load task is no longer using the controller
        // when it is released. finish can be reached from several paths; the null check after
        // release makes a second call skip the release.
        if (loadThread != null && loadThread.isAlive()) {
            TraceUtils.debug("EditorActivity", "wait...等待图片加载完成");
            ThreadUtil.join(loadThread);
            loadThread = null;
            TraceUtils.debug("EditorActivity", "finish...图片加载完成");
        }

        // 等待图片处理完成
        Thread workThread = editorView.getWorkThread();
        if (workThread != null && workThread.isAlive()) {
            TraceUtils.debug("EditorActivity", "wait...等待图片处理完成");
            ThreadUtil.join(workThread);
            TraceUtils.debug("EditorActivity", "finish...图片处理完成");
        }

        if (editBase != null) {
            editBase.release();
            editBase = null;
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        // 退出第三方编辑&&未调起应用内商店 -> 关闭编辑
        if (thirdPartyMode && !shopOpened) {
            // A third-party edit ends as soon as the activity leaves the foreground, unless the
            // pause came from opening the in-app shop.
            finish();
        }

        editorView.onPause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        AdsManager.start(getApplicationContext(), "16015_26540");

        EditorConfig.getInstance().setDeviceLevel(DeviceConfig.getInstance(getApplicationContext()).getDeviceLevel());

        // Cleared on each resume, so after coming back from the shop the next pause closes a
        // third-party edit again.
        shopOpened = false;
        if (firstResume) {
            PermissionUtils.requestStoragePermission(this);
            firstResume = false;
        }

        editorView.onResume();

        super.onResume();

        EventReporter.onEvent(getApplicationContext(), "edit_onresume");
    }

    @Override
    public void onBackPressed() {
        // 关闭贴纸列表
        if (editorView.getStampPanel().getVisibility() == View.VISIBLE) {
            // An open sticker panel takes the back press first and only closes the panel.
            editorView.hideStampList();
            return;
        }

        // A visible close button means a custom background is set, so that counts as unsaved work
        // alongside the view's own edited flag.
        if (editorView.isEdited() || editorView.getBgCloseButton().getVisibility() == View.VISIBLE
                ) {
            Dialog dialog = DialogFactory.create(
                    this,
                    getResources().getString(R.string.edt_lnl_quitmsg),
                    null, null);
            View confirmBtn = dialog.findViewById(R.id.alter_dialog_confirm);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            View cancelBtn = dialog.findViewById(R.id.alter_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            // With no confirmation needed, the result tells the caller whether any save happened
            // during this session.
            setResult(savedImagePath != null ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 1 brings face info back from another editor screen; request 2 is the share
        // screen started by both save-and-share paths.
        handleActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // 将编辑信息带回该Activity
                    FaceInfo info = data.getParcelableExtra("face_info");
                    // With a ready controller the returned face info is applied directly;
                    // otherwise the whole load runs again, and that load applies no returned info.
                    if (editBase != null && editBase.isReady()) {
                        applyFaceInfo(info);
                    } else {
                        loadEditorImage();
                    }
                    editorView.refreshPreview();
                    break;
                }
                case 2:
                    if (data != null && data.hasExtra("toback")) {
                        String toback = data.getStringExtra("toback");
                        // If the share screen names this class as the place to return to, the
                        // editor stays open; any other class name is passed up to the caller and
                        // this activity finishes.
                        if (!getClass().getCanonicalName().equals(toback)) {
                            Intent intent = new Intent();
                            intent.putExtra("toback", data.getStringExtra("toback"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }// end...switch

            // 分享页面跳转到相应页面的将返回的数据传给上一页面
            int shareActivityReturnType = data != null ? data.getIntExtra("shareActivityReturnType", 0) : 0;

            // A missing intent gives return type 0, which matches no case. Types 1, 2, 4 and 5 are
            // passed to the caller unchanged and finish this activity; type 3 only logs.
            Log.v("requestCode", "returnType：" + shareActivityReturnType);
            switch (shareActivityReturnType) {
                case 1: {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
                case 2: {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
                case 3: {
                    Log.v("EditorActivity", "RETURN_TYPE_OPEN_STICKER");
                }
                break;
                case 4: {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 4);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
                case 5: {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
                default:
                    break;
            }// end...switch
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存图片
     */
    private void saveEditedImage(boolean saveAsTempfile) {
        // When canSave is false nothing is written, and savedImagePath and savedImageUri keep
        // whatever an earlier save set.
        if (!editorView.canSave()) {
            return;
        }

        long current = System.currentTimeMillis();
        savedImagePath = PathUtils.getPhotoSavePath(current);
        MediaStoreUtil.init();

        Bitmap cutOutBmp = editBase.getResultBitmap(editorView.getEngine());
        ShaderUtil.compressBitmapToJpeg(cutOutBmp, savedImagePath);

        savedImageUri = MediaStoreUtil.insert(savedImagePath, current, 0, 0L, null, getContentResolver());
        // The view is told about the save only after the JPEG exists and the media-store entry is
        // made.
        editorView.onImageSaved();
        Intent media_scanner_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri photo_file_uri = Uri.fromFile(new File(savedImagePath));
        media_scanner_intent.setData(photo_file_uri);
        sendBroadcast(media_scanner_intent);
        // Only third-party edits get a success toast here; it is posted because this method runs
        // inside a progress runnable.
        if (thirdPartyMode) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getApplicationContext(), R.string.edit_save_succeed);
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message message) {
        // 12295 saves and opens the share screen, 12290 only saves, and 12297 sets the background
        // close button; other codes go to the base class.
        switch (message.what) {
            case 12295:
                // Debounces repeated requests. For example, with lastSaveTime at 1000 ms, a
                // request at 1100 ms and a 300 ms timeout, the gap of 100 ms is too small and the
                // request is dropped.
                if (System.currentTimeMillis() - lastSaveTime > ViewConfiguration.getDoubleTapTimeout()) {
                    lastSaveTime = System.currentTimeMillis();
                    ThreadUtil.runWithProgress(EditorCutActivity.this, "", "", new Runnable() {

                        @Override
                        public void run() {
                            try {
                                saveEditedImage(true);

                                // 保存并跳转到分享页面
                                Intent intent = new Intent(EditorCutActivity.this,
                                        ShareActivity.class);
                                intent.setData(savedImageUri);
                                // The share screen only gets a boolean flag that a sticker type
                                // was present, not the type itself.
                                if (getIntent().getStringExtra("sticker_type") != null) {
                                    intent.putExtra("sticker_type", true);
                                }
                                final Intent media_scanner_intent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                final Uri photo_file_uri = Uri.fromFile(new File(savedImagePath));
                                media_scanner_intent.setData(photo_file_uri);
                                sendBroadcast(media_scanner_intent);

                                intent.putExtra("shareImagePath", savedImagePath);
                                intent.putExtra("shareActivityCallFromGallery", 2);
                                intent.putExtra("share_from_activity", 0);
                                startActivityForResult(intent, 2);
                            } catch (Exception ex) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(
                                                appInfo.context,
                                                R.string.file_save_failed);
                                    }
                                });
                            }
                        }
                    }, handler);
                }
                break;
            case 12290:
                // Saves without opening the share screen. A failed save is shown as a toast.
                ThreadUtil.runWithProgress(EditorCutActivity.this, "", "", new Runnable() {

                    @Override
                    public void run() {
                        try {
                            saveEditedImage(false);
                        } catch (Exception ex) {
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
            case 12297:
                if (message.arg1 == 1) {
                    editorView.getBgCloseButton().setVisibility(View.VISIBLE);
                } else {
                    editorView.getBgCloseButton().setVisibility(View.GONE);
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    /**
     * A sticker_type extra marks the source as "activity", reports an event and, after 1500 ms,
     * opens that sticker only if the stamp panel is ready by then; there is no retry. Without the
     * extra the source is "edit" when shareFromGalleryMode is 2 and "selfie" otherwise.
     */
    private void handleStickerIntent() {
        stickerType = getIntent().getStringExtra("sticker_type");
        if (stickerType != null) {
            fromSource = "activity";
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editorView.isStampReady()) {
                        editorView.showSticker(stickerType);
                    }
                }
            }, 1500L);
            Map<String, String> map = new HashMap<String, String>();
            map.put("_ice_", "activity");
            EventReporter.onEvent(getApplicationContext(), "edit_sticker_button_click", map);
            Log.d("tp_onevent", "onBtnStamp activity");
        } else {
            if (shareFromGalleryMode == 2) {
                fromSource = "edit";
            } else {
                fromSource = "selfie";
            }
        }
        Log.d("tp_from", "from_activity" + fromSource);
    }

    @Override
    public void onDestroy() {
        // The controller is released here only if finish has not already released it and set it to
        // null.
        EditorUtils.release(this);
        editorView.onDestroy();
        if (editBase != null) {
            editBase.release();
            editBase = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial. If the
        // system still allows a rationale, dialog type 1 asks again; otherwise type 2 sends the
        // user to app settings.
        switch (requestCode) {
            case 10:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(1);
                    } else {
                        showPermissionDialog(2);
                    }
                }
                break;
        }
    }

    /**
     * The dialog cannot be dismissed with back. Type 1 has only a confirm button that repeats the
     * permission request. Type 2 adds cancel and sends confirm to settings, setting firstResume so
     * the request runs again on return. Cancel always finishes the activity.
     */
    private void showPermissionDialog(final int type) {
        final Dialog dialog = DialogFactory.create(EditorCutActivity.this,
                null, null, null);
        dialog.setCancelable(false);
        TextView title = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirmBtn = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        if (type == 1) {
            title.setText(R.string.request_storage_show_tips);
            cancelBtn.setVisibility(View.GONE);
        } else if (type == 2) {
            title.setText(R.string.request_setting_storage_permission);
            confirmBtn.setText(getString(R.string.setting));
            cancelBtn.setVisibility(View.VISIBLE);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    PermissionUtils.requestStoragePermission(EditorCutActivity.this);
                } else if (type == 2) {
                    openAppSettings(EditorCutActivity.this);
                    firstResume = true;
                }
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EditorCutActivity.this.finish();
            }
        });

    }

    /**
     * On GINGERBREAD and later it opens this package's app details screen; on FROYO and earlier it
     * targets the settings app's installed-app screen by class name. It uses the new-task flag
     * because the intent goes to another app's screen.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        startActivity(intent);
    }

    /**
     * 管理各个监听器
     */
    private OnActionListener mOnActionListener = new OnActionListener() {

        @Override
        public void onAction(int value) {
        }

        // A back action from the editor view follows the same path as the system back key.
        @Override
        public void onBack(int value) {
            onBackPressed();
        }
    };

    /**
     * Connects the view's paid-resource events to the unlock, subscribe and shop screens,
     * converting editor resource objects with EditorUtils.
     */
    private ResourceListener resourceListener = new ResourceListener() {

        @Override
        public void onUnlock(ResourceInfo res, UnlockCallback source) {
            // A null resource is ignored, so no unlock screen opens.
            if (res == null) {
                return;
            }
            new ResourceUnlockUtil().unlock(EditorCutActivity.this,
                    EditorUtils.toShopInfo(res),
                    EditorUtils.toCallback(source));
        }

        @Override
        public void onPurchase(boolean subscribe, UnlockCallback source) {
            // withoutShopType3 stays true when the list is null. With a list, subscribe forces it
            // to false; otherwise it becomes false if any used resource has shop type 3. For
            // example, a list with types 1 and 3 and subscribe false gives false.
            List<ResourceInfo> purchaseInfos = editorView.getUsedPurchaseResourceInfoList();
            // 所用资源中没有类型为3的资源
            boolean withoutShopType3 = true;
            if (purchaseInfos != null) {
                if (subscribe) {
                    withoutShopType3 = false;
                } else {
                    for (ResourceInfo purchaseInfo : purchaseInfos) {
                        if (purchaseInfo.getShoptype() == 3) {
                            withoutShopType3 = false;
                        }
                    }
                }
            }
            new SubscribeDialog().showWithFeature(
                    EditorUtils.toShopInfoList(purchaseInfos), subscribe, withoutShopType3,
                    EditorCutActivity.this, EditorUtils.toCallback(source), purchaseSource);
        }

        @Override
        public void onPackageClick(ResourceInfo res, PackageCallback callback) {
            ShopResourcePackageV2 shopInfo = ShopPackageUtil.findPackage(
                    EditorUtils.toShopInfo(res));
            ShopCallback resourceListener = EditorUtils.toPackageCallback(
                    EditorCutActivity.this, shopInfo, callback);
            new ShopDetailOpener(EditorCutActivity.this).open(shopInfo, false, resourceListener);
        }

        @Override
        public void onSubscribe() {
            new SubscribeDialog().showDialog(false, false, true, EditorCutActivity.this, null);
        }

        @Override
        public void onOpenShop(int dataType) {
            // Marked only in third-party mode, the only mode where onPause would otherwise finish
            // the activity.
            if (thirdPartyMode) {
                shopOpened = true;
            }
            Router.getInstance().build("shop").putExtra("packageCategoryId", dataType).exec(EditorCutActivity.this);
        }

        // Item type 1 is always allowed, type 3 and unknown types never are. For type 2, VIP users
        // and position 9 get false. Otherwise it returns true when nothing paid is in use or when
        // at least one used resource is still locked. For example, two used resources with one
        // locked return true.
        @Override
        public boolean canUse(int position, int itemType) {
            if (itemType == 1) {
                return true;
            } else if (itemType == 2) {
                if (AppSettings.getInstance().isVip()) {
                    return false;
                }

                if (position == 9) {
                    return false;
                }

                // The purchase source is recorded before the list checks, so it is set even when
                // the method returns true for an empty list.
                purchaseSource = PurchaseCategories.getCategory(position);
                List<ResourceInfo> purchaseInfos = editorView.getUsedPurchaseResourceInfoList();
                if (purchaseInfos == null || purchaseInfos.isEmpty()) {
                    return true;
                }

                boolean needPurchase = false;
                for (ResourceInfo purchaseInfo : purchaseInfos) {
                    if (!ResourceChecker.isUnlocked(EditorCutActivity.this, purchaseInfo.getResourceName())) {
                        needPurchase = true;
                    }
                }
                return needPurchase;
            } else if (itemType == 3) {
                return false;
            }
            return false;
        }
    };

    /**
     * Lets the editor view ask whether this session came from another app's share or edit intent.
     */
    @Override
    public boolean isThirdPartyEdit() {
        return thirdPartyMode;
    }

    @Override
    public void onEditorAction() {

    }

    /**
     * 解析Intent Action
     */
    private void parseIntentAction() {
        // A null action or any action other than SEND or EDIT leaves thirdPartyMode false; each of
        // the two reports its own event before the mode is turned on.
        String action = this.getIntent().getAction();
        if (action == null) {
            return;
        }

        boolean share = action.equals(Intent.ACTION_SEND);
        if (share) {
            EventReporter.onEvent(getApplicationContext(), "third_party_share");
        }

        boolean edit = action.equals(Intent.ACTION_EDIT);
        if (edit) {
            EventReporter.onEvent(getApplicationContext(), "third_party_edit");
        }

        if (share || edit) {
            thirdPartyMode = true;
        }
    }
}
