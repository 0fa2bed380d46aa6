/*
 * Click listener tied to one adapter and one of its view holders; each click forwards that holder
 * and the clicked view to the adapter's onItemClick, so the adapter knows which holder was tapped.
 */
package com.evrevia.activity;

import android.view.View;

final class LabImportClickListener implements View.OnClickListener {
    private final LabImportActivity.AdventureAdapter outer;
    private final LabImportActivity.AdventureAdapter.ViewHolder holder;

    LabImportClickListener(LabImportActivity.AdventureAdapter outer, LabImportActivity.AdventureAdapter.ViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        outer.onItemClick(holder, v);
    }
}
