/*
 * Base class for editor views. It inflates a layout, shows the controller's current result, and on
 * Apply runs its own EditEngine on a worker thread before asking the screen, through
 * ActionListener, to return to the main mode. Subclasses change what Apply takes by overriding
 * getEditedBitmap and report paid resources through getUsedPurchaseResourceInfoList. The screen
 * can use isBusy and getWorkThread to wait for a running Apply, and destroy cuts the view off from
 * its listeners.
 */
package com.cydelor.advanceditor.editbase.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cydelor.advanceditor.editbase.EditModeUtil;
import com.cydelor.advanceditor.editbase.EditorController;
import com.cydelor.advanceditor.editbase.base.ActionListener;
import com.cydelor.advanceditor.editbase.base.EditorAnimationEndListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceListener;
import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.beautyedit.BeautyEditFactory;

import java.util.List;

/**
 * A view of the editor. As an edit view (layout editor_view_edit) it shows the photo with the
 * edit's name: Apply runs the engine over it on a worker thread and goes back to the main view,
 * Cancel goes back without it.
 */
public class EditorViewBase extends FrameLayout {

    protected final Activity activity;
    protected final EditorController controller;
    protected ImageView imageView;
    protected ActionListener actionListener;
    protected ResourceListener resourceListener;
    private final int editMode;
    /**
     * Each view gets its own engine from BeautyEditFactory, exposed through getEngine.
     */
    private final EditEngine engine = BeautyEditFactory.create();
    /**
     * Holds the thread of the latest Apply. It stays set after the thread finishes, so isBusy also
     * checks isAlive.
     */
    private Thread workThread;

    public EditorViewBase(Activity activity, EditorController controller, int editMode, int layoutId) {
        super(activity);
        this.activity = activity;
        this.controller = controller;
        this.editMode = editMode;
        // A layout id of 0 skips inflation, so a subclass can call initLayout itself later.
        if (layoutId != 0) {
            initLayout(layoutId);
        }
    }

    protected void initLayout(int layoutId) {
        // Clearing first makes a second initLayout replace the content instead of stacking
        // layouts.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        // The title line below indexes edt_mode_names with editMode, so editMode must be a valid
        // index into that array.
        imageView = (ImageView) findViewById(R.id.editor_image);
        ((TextView) findViewById(R.id.editor_title)).setText(
                getResources().getStringArray(R.array.edt_mode_names)[editMode]);
        View cancel = findViewById(R.id.editor_btn_cancel);
        // Layouts without a Cancel button get no button handlers. When Cancel is present, Apply is
        // assumed present too, because its lookup is used unchecked.
        if (cancel != null) {
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToMain();
                }
            });
            findViewById(R.id.editor_btn_apply).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply();
                }
            });
        }
        // Shows the result so far as soon as the layout exists.
        onImageReady();
    }

    /** The image that Apply takes: here the result so far. */
    protected Bitmap getEditedBitmap() {
        // EditorViewStamp overrides this to return its own drawn copy, which is null until a
        // sticker is put.
        return controller.getResult();
    }

    private void apply() {
        // The bitmap is read on the UI thread before the worker starts, so the worker uses a fixed
        // reference.
        final Bitmap edited = getEditedBitmap();
        // A second tap while an Apply is still running is ignored.
        if (isBusy()) {
            return;
        }
        // With nothing to apply, as in a stamp view before any sticker, Apply behaves like Cancel.
        if (edited == null) {
            backToMain();
            return;
        }
        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only applyEdit runs on the worker. The mode switch goes back to the UI thread
                // because it changes views.
                controller.applyEdit(engine, edited);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switching only after applyEdit returns keeps this view up until the edit
                        // is done.
                        backToMain();
                    }
                });
            }
        }, "EditorApply");
        workThread.start();
    }

    private void backToMain() {
        // The listener is null before setOnActionListener and after destroy, and then the switch
        // is dropped.
        if (actionListener != null) {
            actionListener.onModeChanged(EditModeUtil.MODE_MAIN);
        }
    }

    public void animateOut(final EditorAnimationEndListener listener) {
        // A 200 ms fade to transparent. fillAfter keeps the view invisible after the end instead
        // of snapping back to opaque before the caller removes it.
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The caller's listener is called once, on the UI thread, when the fade has
                // finished.
                listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    public void onShow() {
        // The matching 200 ms fade-in. It needs no fillAfter because the view ends opaque.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        startAnimation(animation);
    }

    public void onEnter() {
        // Re-reads the controller's result, so an edit applied in another mode shows when this
        // view is entered again.
        onImageReady();
    }

    public void onImageReady() {
        if (imageView != null) {
            // Always shows controller.getResult(), never a subclass's working copy.
            imageView.setImageBitmap(controller.getResult());
        }
    }

    public void onSaved() {
        // isModified reads the same controller, so views that share one controller also share its
        // saved state.
        controller.setSaved();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        // With the listeners dropped, an Apply that finishes after destroy no longer reaches the
        // screen.
        actionListener = null;
        resourceListener = null;
    }

    public int getEditMode() {
        return editMode;
    }

    public EditEngine getEngine() {
        return engine;
    }

    /** The paid resources this view's edit uses; null when it has none. */
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // The base view uses no paid resources. EditorViewStamp returns a list instead, which is
        // empty when no paid stickers were used.
        return null;
    }

    public Thread getWorkThread() {
        return workThread;
    }

    public boolean isBusy() {
        // Returns false before the first Apply and after the thread finishes.
        return workThread != null && workThread.isAlive();
    }

    public boolean isModified() {
        // Comes from the controller, not from this view's own state.
        return controller.isModified();
    }

    public void setOnActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setResourceListener(ResourceListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    /** Shows the photo's name as the title. */
    public void setUri(final Uri uri) {
        // Posting to the UI thread lets this be called from a worker. A null uri leaves the mode
        // title in place.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uri != null) {
                    ((TextView) findViewById(R.id.editor_title)).setText(uri.getLastPathSegment());
                }
            }
        });
    }
}
