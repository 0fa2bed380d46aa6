/*
 * Forwards each click on the view it is attached to to the activity's onPrimaryClick, passing the
 * clicked view along.
 */
package com.evrevia.activity;

import android.view.View;

final class CreateLogPrimaryClickListener implements View.OnClickListener {
    private final CreateLogActivity activity;

    CreateLogPrimaryClickListener(CreateLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onPrimaryClick(view);
    }
}
