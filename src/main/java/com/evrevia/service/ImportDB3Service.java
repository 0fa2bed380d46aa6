/*
 * Copies a SQLite database from a content URI into the app's databases directory as
 * "<database>.db3". It reports success and the database name, or the exception. The done message
 * and stopSelf always follow.
 */
package com.evrevia.service;

import android.content.Intent;
import android.net.Uri;

import com.evrevia.R;
import com.evrevia.util.FileUtils;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.UriUtils;

import java.io.File;

public class ImportDB3Service extends MessengerIntentService {

    public ImportDB3Service() {
        super("ImportDB3Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        Uri uri = (Uri) intent.getExtras().get("com.evrevia.extra.db3_uri");
        String dbName = intent.getStringExtra("com.evrevia.extra.database");

        try {
            // For a database named "trip", the target is "trip.db3" inside the directory returned
            // by StorageDirs.
            File targetFile = new File(StorageDirs.getDatabasesDirectory(), dbName + ".db3");
            FileUtils.copyStreamToFile(UriUtils.openInputStream(uri), targetFile);
            reportSuccess(getString(R.string.db3_import_ok));
            reportDatabase(dbName);
        } catch (Exception e) {
            reportError(e);
        } finally {
            reportDone();
            stopSelf();
        }
    }

}
