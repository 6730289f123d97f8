/*
 * Draws the editor's home screen and routes its buttons. Back and the mode buttons go to the base
 * class's action listener, while Save and Share are only posted as messages to a handler the
 * caller supplies. The layout is inflated by initView, not by the constructor, so initView must
 * run before setEditorTagIcon, and setHandler must run before Save or Share is tapped. The hosting
 * activity must implement ActionCallback.
 */
package com.seltezo.advanceeditor.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cam001.selfie.R;
import com.cam001.stat.EventReporter;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;

/**
 * The editor's main view: the photo, Back, Save (message 12290) and Share (12295, not for a
 * third-party launch), a button per edit mode, and the ad box.
 */
public class EditorViewMain extends EditorViewBase {

    /** The editor's screen, as the main view asks it. */
    public interface ActionCallback {
        void hideMainAd();

        boolean isThirdPartyLaunch();
    }

    /** The cut-out editor's screen. */
    public interface EditorHost {
        boolean isThirdPartyEdit();

        void onEditorAction();
    }

    private Handler handler;
    private String eventArgs;
    private View saveButton;

    public EditorViewMain(Activity activity, EditorController controller) {
        // Passes no layout here; initView inflates it later through initLayout.
        super(activity, controller, EditModeUtil.MODE_MAIN, 0);
    }

    public void initView() {
        initLayout(R.layout.editor_view_main);
        findViewById(R.id.editor_btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onBack(getEditMode());
            }
        });
        saveButton = findViewById(R.id.editor_btn_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(12290);
            }
        });
        View shareButton = findViewById(R.id.editor_btn_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(12295);
            }
        });
        if (((ActionCallback) activity).isThirdPartyLaunch()) {
            shareButton.setVisibility(GONE);
        }
        LinearLayout modes = (LinearLayout) findViewById(R.id.editor_item_list);
        String[] names = getResources().getStringArray(R.array.edt_mode_names);
        // Index 0 of the names gets no button. Every other index becomes a button for the mode of
        // that index, so five names give buttons for modes 1 to 4.
        for (int mode = 1; mode < names.length; mode++) {
            Button button = new Button(getContext());
            button.setText(names[mode]);
            // Each pass makes its own final copy, so each listener keeps its own mode.
            final int target = mode;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eventArgs is read at click time, so a later setEventArgs still applies to
                    // buttons that already exist.
                    EventReporter.report(getContext(), "editpage_mode_click", "from", eventArgs);
                    actionListener.onModeChanged(target);
                }
            });
            modes.addView(button);
        }
        // Save starts out enabled or disabled to match the edits present at setup.
        setEditorTagIcon();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Shows the result of the edits, back from an edit view. */
    public void reloadView() {
        onImageReady();
    }

    /** Undoes the fade-out that switching to an edit view left. */
    public void resetView() {
        clearAnimation();
        setVisibility(VISIBLE);
    }

    /** Save is enabled while there are edits to save. */
    public void setEditorTagIcon() {
        // This must be called again after the edits change, or the button will not follow them.
        saveButton.setEnabled(isModified());
    }

    public void setEventArgs(String eventArgs) {
        this.eventArgs = eventArgs;
    }
}
