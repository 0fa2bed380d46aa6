/*
 * Routes clicks on any view it is attached to into the activity's onViewClicked, passing the
 * clicked view along.
 */
package com.evrevia.activity;

import android.view.View;

final class SplashScreenClickListener implements View.OnClickListener {
    private final SplashScreenActivity activity;

    SplashScreenClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onViewClicked(v);
    }
}
