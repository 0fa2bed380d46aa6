/*
 * Shows a folder picker chosen by the intent action, either the root folder picker or the maps
 * folder picker, and finishes once the picker reports any result. Any other action shows nothing
 * and leaves the activity open.
 */
package com.evrevia.activity.actions;

import android.os.Bundle;

import com.evrevia.ResourceHelper.ActionStrings;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.activity.base.BaseNoDisplayActivity;
import com.evrevia.annotation.Persisted;
import com.evrevia.sync.ResultCallback;
import com.evrevia.ui.RootFolderDialog;
import com.evrevia.util.PreferenceMigrator;

public class SelectRootFolderActivity extends BaseNoDisplayActivity {
    @Persisted
    private String action = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.action = getIntent().getAction();
        super.onCreate(savedInstanceState);
        if (ActionStrings.selectGcRootAction.equals(action)) {
            // True when a value is stored under the offline map folder root key, false when the
            // key is absent.
            boolean currentIsDefault = PreferenceMigrator.getPrefs().getString(PrefKeys.offlineMapFolderRootPref, null) != null;
            RootFolderDialog.showRootFolderPicker(this, currentIsDefault, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    finish();
                }
            });
        } else if (ActionStrings.selectMapRootAction.equals(action)) {
            RootFolderDialog.showMapsFolderPicker(this, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    finish();
                }
            });
        }
    }
}
