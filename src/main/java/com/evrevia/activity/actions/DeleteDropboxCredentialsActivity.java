/*
 * Asks whether to remove the stored Dropbox credentials and reports the answer to the calling
 * activity. Both outcomes return RESULT_OK. The boolean extra
 * "com.evrevia.extra.dropbox_credentials_cleared" tells the caller what happened: true after a
 * confirmed clear, false after a decline or cancel.
 */
package com.evrevia.activity.actions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.DropboxClientActivity;
import com.evrevia.activity.base.BaseNoDisplayActivity;

public class DeleteDropboxCredentialsActivity extends BaseNoDisplayActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new MaterialDialog.Builder(this)
                .content(R.string.really_delete_dropbox_credentials)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        confirmClearCredentials();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        cancelClearCredentials();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelClearCredentials();
                    }
                })
                .show();
    }

    private void confirmClearCredentials() {
        DropboxClientActivity.clearCredentials();
        // The result must be set before finish for it to reach the caller. The credentials are
        // cleared first, so true is only reported after clearCredentials has returned.
        setResult(RESULT_OK, new Intent().putExtra("com.evrevia.extra.dropbox_credentials_cleared", true));
        finish();
    }

    private void cancelClearCredentials() {
        // A decline or cancel still returns RESULT_OK, so callers must read the extra rather than
        // the result code to tell the two cases apart.
        setResult(RESULT_OK, new Intent().putExtra("com.evrevia.extra.dropbox_credentials_cleared", false));
        finish();
    }
}
