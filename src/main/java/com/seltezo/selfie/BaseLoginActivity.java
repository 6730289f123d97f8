/*
 * The base activity for screens that show the signed-in user. It loads the avatar with Glide from
 * the user's first head image, starts screens without crashing when none handles the intent, and
 * opens the user center with the user's name. Subclasses share the flags and the PhotoSource.
 */
package com.seltezo.selfie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cam001.selfie.BaseActivity;
import com.cydelor.login.UserInfo;
import com.seltezo.account.LoginManager;
import com.seltezo.selfie.usercenter.UserCenterActivity;

/** A screen that shows the signed-in user: the avatar, the user center, and what it opens. */
public class BaseLoginActivity extends BaseActivity {

    /** Where this screen's photo pickers look. */
    public class PhotoSource {
        public String getSource() {
            return appSettings.getGalleryFolder();
        }
    }

    public final PhotoSource photoSource = new PhotoSource();
    /** A feature was opened from this screen. */
    public boolean isSettingOpened;
    /**
     * Set through setHasTopBanner, for subclasses to read.
     */
    protected boolean hasTopBanner;

    public void setHasTopBanner(boolean hasTopBanner) {
        this.hasTopBanner = hasTopBanner;
    }

    /** Starts a screen; a missing one is only logged. */
    public void launchActivity(Intent intent) {
        // A missing target is only logged, so the caller gets no sign that nothing opened.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The signed-in user's first head image, else the default. */
    public void loadAvatar(ImageView view, int defaultId) {
        UserInfo user = LoginManager.getInstance().getUserInfo(this);
        // Both a missing user and a missing first head image lead to the default image.
        String url = user == null ? null : user.getHeadImageUrl(0);
        if (url == null) {
            view.setImageResource(defaultId);
        } else {
            // defaultId is shown while loading and when loading fails.
            Glide.with(this).load(url).apply(RequestOptions.placeholderOf(defaultId).error(defaultId)).into(view);
        }
    }

    public void showUserCenter(UserInfo user, boolean fromHome) {
        // user must not be null: its userName is read at once. The user center receives the name
        // and whether it was opened from home.
        launchActivity(new Intent(this, UserCenterActivity.class).putExtra("user_name", user.userName)
                .putExtra("from_home", fromHome));
    }
}
