/*
 * Confirms with the user, then deletes each file whose name ends in .db3, in any letter case, from
 * the databases directory in a background task. Other files in that directory are left in place.
 * After the deletion, the root folder preference is written back with its stored value, or with
 * the external storage path if none was stored, and the activity finishes. Declining or cancelling
 * the dialog only finishes.
 */
package com.evrevia.activity.actions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.activity.base.BaseNoDisplayActivity;
import com.evrevia.sync.ProgressTask;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.StorageDirs;

import java.io.File;
import java.util.Locale;

public class DeleteDBsActivity extends BaseNoDisplayActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new MaterialDialog.Builder(this)
                .content(R.string.really_delete_all_dbs)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        new ProgressTask(DeleteDBsActivity.this, getString(R.string.deleting_dbs)) {
                            @Override
                            protected Object doInBackground(Object... objects) {
                                // listFiles returns null when the directory is missing or cannot
                                // be read, hence the null check. An empty array simply skips the
                                // loop.
                                File[] files = StorageDirs.getDatabasesDirectory().listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        // Lowercasing with Locale.US keeps the match independent
                                        // of the device locale, so "Caches.DB3" matches as well as
                                        // "caches.db3".
                                        if (file.getName().toLowerCase(Locale.US).endsWith(".db3")) {
                                            try {
                                                // A false return from delete is not checked, and
                                                // exceptions such as a SecurityException are
                                                // swallowed. One file that cannot be deleted
                                                // therefore does not stop the loop over the rest.
                                                file.delete();
                                            } catch (Exception e) {
                                                //ignore
                                            }
                                        }
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                super.onPostExecute(result);
                                // Reading with the external storage path as the default and
                                // writing the result back stores an explicit value. The preference
                                // is then set even if it was never saved before.
                                final String rootFolder = PreferenceMigrator.getPrefs().getString(PrefKeys.rootFolderPref, Environment.getExternalStorageDirectory().getAbsolutePath());
                                PreferenceMigrator.getPrefs().edit().putString(PrefKeys.rootFolderPref, rootFolder).apply();
                                finish();
                            }
                        }.execute((Object[]) null);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
