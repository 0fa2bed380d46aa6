/*
 * Asks the user to confirm wiping the cached image directory, then deletes it recursively in a
 * background task and closes. The activity has no layout of its own. Each exit from the dialog
 * calls finish, so the activity never stays open behind it: after the task completes, on decline,
 * or on cancel.
 */
package com.evrevia.activity.actions;

import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.base.BaseNoDisplayActivity;
import com.evrevia.sync.ProgressTask;
import com.evrevia.util.CacheDirs;
import com.evrevia.util.StorageDirs;

public class DeleteCacheActivity extends BaseNoDisplayActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new MaterialDialog.Builder(this)
                .content(R.string.really_delete_all_cached_data)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        new ProgressTask(DeleteCacheActivity.this, getString(R.string.clearing_cache)) {
                            @Override
                            protected Object doInBackground(Object... arg0) {
                                // Runs off the main thread because the recursive delete may walk
                                // many files. No result is needed, so null is returned.
                                StorageDirs.deleteRecursively(CacheDirs.getPicassoCacheDir());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                super.onPostExecute(result);
                                // Finishing only in onPostExecute keeps this activity, and the
                                // task's progress display, alive until the deletion has completed.
                                finish();
                            }
                        }.execute((Object[]) null);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back press or outside tap triggers neither button callback, so this
                        // listener is what closes the activity in that case.
                        finish();
                    }
                })
                .show();
    }
}
