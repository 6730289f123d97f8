/*
 * Shows a white dialog with a CleanView ring and a caption, asks the system to kill the background
 * processes of every other package, then lets the ring run. When the ring's animation ends, the
 * dialog dismisses itself and tells the listener set with setOnCleanListener. Stopping the dialog
 * cancels the ring, and a cancelled ring calls no one.
 */
package com.cam001.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam001.selfie.R;
import com.cydelor.common.utils.ScreenUtils;

import java.util.List;

/** Cleans the memory: stops other apps' background processes while its ring closes, then tells the listener. */
public class CleanDialog extends Dialog {

    private final CleanView cleanView;
    private CleanView.OnCleanListener listener;

    public CleanDialog(Activity activity) {
        super(activity, R.style.Theme_dialog);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        // 120 dp in pixels, e.g. 360 px at density 3, used for both sides of the ring.
        int size = ScreenUtils.dp2px(activity, 120);
        cleanView = new CleanView(activity);
        layout.addView(cleanView, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(activity);
        text.setText(R.string.home_cleaning);
        layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public void setOnCleanListener(CleanView.OnCleanListener listener) {
        this.listener = listener;
    }

    public void startClean() {
        show();
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; then nothing is killed, but the ring still runs
        // and the listener is still called.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                for (String packageName : process.pkgList) {
                    // The app's own package is never passed to killBackgroundProcesses.
                    if (!packageName.equals(getContext().getPackageName())) {
                        manager.killBackgroundProcesses(packageName);
                    }
                }
            }
        }
        // The dialog's listener is read when the ring finishes, not now, so a listener set after
        // startClean still hears the end.
        cleanView.start(new CleanView.OnCleanListener() {
            @Override
            public void onCleanFinished() {
                dismiss();
                if (listener != null) {
                    listener.onCleanFinished();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Cancelling here keeps a stopped dialog from calling the listener later.
        cleanView.cancel();
        super.onStop();
    }
}
