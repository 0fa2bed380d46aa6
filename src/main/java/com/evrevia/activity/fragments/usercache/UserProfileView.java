/*
 * Callbacks a user-profile page implements: take the loaded profile, and say whether a key event
 * is consumed.
 */
package com.evrevia.activity.fragments.usercache;

import android.view.KeyEvent;

import com.evrevia.gcapi_new.results.GetUserProfileResult;

public interface UserProfileView {
    void onProfileLoaded(GetUserProfileResult profileResult);
    boolean handleKeyEvent(KeyEvent keyEvent);
}
