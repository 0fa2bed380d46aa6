/*
 * Forwards each click on the view it is attached to to the activity's onSecondaryClick, passing
 * the clicked view along unchanged.
 */
package com.evrevia.activity;

import android.view.View;

final class CreateLogSecondaryClickListener implements View.OnClickListener {
    private final CreateLogActivity activity;

    CreateLogSecondaryClickListener(CreateLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onSecondaryClick(view);
    }
}
