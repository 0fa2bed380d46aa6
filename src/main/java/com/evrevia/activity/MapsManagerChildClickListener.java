/*
 * Child-click listener that passes all five arguments to the activity's onDownloadChildClick and
 * returns its answer; under the ExpandableListView contract, true marks the click as handled.
 */
package com.evrevia.activity;

import android.view.View;
import android.widget.ExpandableListView;

final class MapsManagerChildClickListener implements ExpandableListView.OnChildClickListener {
    private final MapsManagerActivity activity;

    MapsManagerChildClickListener(MapsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return activity.onDownloadChildClick(parent, v, groupPosition, childPosition, id);
    }
}
