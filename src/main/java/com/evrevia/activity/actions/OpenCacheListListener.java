/*
 * Adapter passed to the lab import. When the import reports a database, it opens that database's
 * cache list through LoadExternalCacheActivity.openCacheList, which also finishes the activity.
 */
package com.evrevia.activity.actions;

import com.evrevia.activity.LabImportActivity;

final class OpenCacheListListener implements LabImportActivity.LabImportResultListener {
    private final LoadExternalCacheActivity activity;

    OpenCacheListListener(LoadExternalCacheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLabImported(String activeDb) {
        activity.openCacheList(activeDb);
    }
}
