/*
 * Circular image view that loads an avatar image by id through Picasso and shows the default
 * avatar drawable while the image loads.
 */
package com.evrevia.ui;

import android.content.Context;
import android.support.annotation.UiThread;
import android.util.AttributeSet;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.avatar.AvatarStore;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarImageView extends CircleImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fire up the avatar loading task
     * @param avatarId the avatar id
     * @return true if load was initiated, false if not found
     */
    @UiThread
    public boolean loadAvatar(long avatarId) {
        // May yield null when the store has no URL for this id; the request is still issued, so
        // the placeholder is shown.
        String avatarUrl = AvatarStore.getAvatarUrl(avatarId);
        Picasso.with(MainApplication.getAppContext()).load(avatarUrl).placeholder(R.drawable.default_avatar).into(this);
        // Reports only whether a URL was found, not whether the download later succeeds.
        return avatarUrl != null;
    }

}
