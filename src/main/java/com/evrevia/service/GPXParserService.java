/*
 * Imports caches from a GPX file into the named database on the service's worker thread, then
 * imports waypoints from an optional second GPX. The result goes back over the caller's messenger.
 * Any exception becomes an error message, and the done message and stopSelf run in every case.
 */
package com.evrevia.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.evrevia.R;
import com.evrevia.gpx.GpxImporter;
import com.evrevia.util.UriUtils;

import java.io.InputStream;

public class GPXParserService extends MessengerIntentService {

    public GPXParserService() {
        super("GPXParserService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String dbName = intent.getStringExtra("com.evrevia.extra.database");

        try {
            // Expects a Parcelable array: slot 0 is required and slot 1 may be absent or null, as
            // UnZIPService sends it. Missing extras throw here and are reported as an error.
            Parcelable[] uris = (Parcelable[]) intent.getExtras().get("com.evrevia.extra.gpx_uri");
            InputStream inputStream = UriUtils.openInputStream((Uri) uris[0]);
            GpxImporter.importCaches(inputStream, dbName, getMessenger());
            if (uris.length == 2 && uris[1] != null) { // lets try to get waypoints too
                InputStream wpInputStream = UriUtils.openInputStream((Uri) uris[1]);
                GpxImporter.importWaypoints(wpInputStream, dbName, getMessenger());
            }
            reportSuccess(getString(R.string.gpx_import_ok));
            reportDatabase(dbName);
        } catch (Exception e) {
            reportError(e);
        } finally {
            reportDone();
            stopSelf();
        }
    }

}
