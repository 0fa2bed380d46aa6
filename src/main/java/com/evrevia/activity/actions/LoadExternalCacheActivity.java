/*
 * Opens a link from outside the app. If the link text holds a cache code after a slash or equals
 * sign, that cache's details are fetched and then shown. Otherwise the link goes to the lab
 * import, whose two listeners either open the cache list for the imported database or close this
 * activity. An exception while reading the intent, or a failed fetch, shows an error dialog, and
 * dismissing it finishes the activity. Without all camera and storage permissions, the intent is
 * passed to the splash screen instead.
 */
package com.evrevia.activity.actions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.CacheListActivity;
import com.evrevia.activity.LabImportActivity;
import com.evrevia.activity.SplashScreenActivity;
import com.evrevia.activity.base.BaseNoDisplayActivity;
import com.evrevia.geocache.Geocache;
import com.evrevia.cache.task.UpdateCacheDetailsTask;
import com.evrevia.util.CameraStoragePermissions;
import com.evrevia.util.IntentHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadExternalCacheActivity extends BaseNoDisplayActivity {
    /**
     * Matches "gc" followed by letters or digits, right after "/" or "=", ignoring case; the first
     * match wins. For a link ending in "?wp=gc12ab", group 1 is "gc12ab", which is uppercased to
     * "GC12AB".
     */
    private static final Pattern cachePattern = Pattern.compile("[/=](gc[0-9a-z]+)", Pattern.CASE_INSENSITIVE);

    /**
     * Kept so the error dialog can name the cache. It stays null when the error comes before a
     * code was matched.
     */
    private String cacheCode = null;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CameraStoragePermissions.allGranted()) {
            startActivity(new Intent(this, SplashScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("com.evrevia.extra.destination_intent", getIntent())
            );
            finish();
            return;
        }

        try {
            // A missing intent or data URI throws here and lands in the catch, which shows the
            // error dialog.
            String data = getIntent().getData().toString();

            boolean handled = false;
            Matcher matcher = cachePattern.matcher(data);
            if (matcher.find()) {
                loadCache(matcher.group(1).toUpperCase());
                handled = true;
            }

            if (!handled) {
                LabImportActivity.startLabImport(this, data, new OpenCacheListListener(this), new FinishOnCancelListener(this));
            }

        } catch (Exception ex) {
            showLoadError();
        }
    }

    final void openCacheList(String activeDb) {
        startActivity(new Intent(this, CacheListActivity.class)
                .putExtra("com.evrevia.extra.database", activeDb)
        );
        finish();
    }

    final void closeActivity () {
        finish();
    }

    private void loadCache(String cacheCode) {
        this.cacheCode = cacheCode;
        final Geocache geocache = new Geocache("sqlite_internal_live");
        geocache.code = cacheCode;
        new UpdateCacheDetailsTask(this) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A false result means the details could not be loaded. The error dialog then
                // takes over, and the activity finishes when the dialog is dismissed.
                if (result.equals(false)) {
                    showLoadError();
                    return;
                }
                IntentHelper.startCacheDetails(context, geocache.dbName, geocache.code);
                finish();
            }
        }.executeWithCallback(null, geocache);
    }

    @Override
    protected void onDestroy() {
        // Releases any subscriptions held in the composite when the activity is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    private void showLoadError() {
        // Nothing is shown once the activity is finishing. If building or showing the dialog
        // throws, the activity just finishes so it does not stay open with no UI.
        if (!isFinishing()) {
            try {
                new MaterialDialog.Builder(this).title(R.string.error_loading_cache).content(R.string.error_loading_cachinfo_X, cacheCode).positiveText(R.string.ok).dismissListener(new FinishOnDismissListener(this)).show();
            } catch (Exception ex) {
                finish();
            }
        }
    }

    final void finishOnDismiss(DialogInterface dialog) {
        finish();
    }
}
