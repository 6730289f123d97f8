/*
 * Builds the cut-out editor's panel on the shared editor base and hands its buttons and background
 * list to a caller that wires them up. loaded is set by onLoadFinished and gates both saving and
 * the sticker panel. The lifecycle methods only forward to the base view.
 */
package com.seltezo.advanceeditor.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.base.OnActionListener;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.seltezo.advanceeditor.adapter.background.BackgroundAdapter;

/**
 * The cut-out editor's view (layout editor_view_cut): the cut-out over its background, the list
 * of backgrounds, the close button that goes back to the default one, Back, Save and the sticker
 * panel.
 */
public class EditorViewCut extends EditorViewBase {

    private final BackgroundAdapter bgAdapter;
    private final View stampPanel;
    private OnActionListener onActionListener;
    private boolean loaded;

    public EditorViewCut(Activity activity, EditorController controller) {
        // Passes the main edit mode and this layout to the base view; the lookups below read from
        // that layout.
        super(activity, controller, EditModeUtil.MODE_MAIN, R.layout.editor_view_cut);
        ((TextView) findViewById(R.id.editor_title)).setText(R.string.cut_bg_title);
        bgAdapter = new BackgroundAdapter(activity);
        RecyclerView list = (RecyclerView) findViewById(R.id.cut_bg_list);
        // The backgrounds scroll sideways in a single row.
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(bgAdapter);
        stampPanel = findViewById(R.id.cut_stamp_panel);
    }

    public BackgroundAdapter getBgAdapter() {
        return bgAdapter;
    }

    /**
     * These button getters look the view up on each call and return it with no listener attached,
     * so click handling is left to the caller.
     */
    public View getBgCloseButton() {
        return findViewById(R.id.cut_bg_close);
    }

    public View getBgBackButton() {
        return findViewById(R.id.cut_bg_back);
    }

    public View getBgSaveButton() {
        return findViewById(R.id.cut_bg_save);
    }

    public void setOnActionListener(OnActionListener listener) {
        onActionListener = listener;
    }

    /** Shows the cut-out over the background. */
    public void refreshPreview() {
        // Without a display bitmap there is nothing to composite, so the preview is left as it
        // was.
        if (controller.getDisplayImage().getBitmap() != null) {
            imageView.setImageBitmap(controller.getResultBitmap(getEngine()));
        }
    }

    public void onLoadFinished() {
        loaded = true;
    }

    public boolean canSave() {
        // This stays false until onLoadFinished has run, even when the controller is ready.
        return loaded && controller.isReady();
    }

    public boolean isEdited() {
        return isModified();
    }

    public void onImageSaved() {
        onSaved();
    }

    public View getStampPanel() {
        return stampPanel;
    }

    public boolean isStampReady() {
        // Stickers use the same load flag as saving, but without the controller check.
        return loaded;
    }

    public void showSticker(String stickerType) {
        stampPanel.setVisibility(VISIBLE);
    }

    public void hideStampList() {
        stampPanel.setVisibility(GONE);
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        resume();
    }

    public void onDestroy() {
        destroy();
    }
}
