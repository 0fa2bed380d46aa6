/*
 * Test helpers: one grants the four runtime permissions on the Robolectric application, and the
 * others turn query results into strings, one list entry per row.
 */
package com.evrevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;

import com.evrevia.contentprovider.GCDContentProvider;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device as the online jobs' tests need it: the permissions granted, a cache database's rows. */
public class Device {

    public static void granted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    /** The rows of a query on a cache database, each row's columns joined by a space. */
    public static List<String> rows(String db, String sql) {
        return rows(MainApplication.getAppContentResolver().query(GCDContentProvider.buildRawUri(db, sql), null, null, null, null));
    }

    /** A cursor's rows, each row's columns joined by a space; the cursor is closed. */
    public static List<String> rows(Cursor c) {
        List<String> out = new ArrayList<>();
        // A null cursor yields an empty list.
        while (c != null && c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            // Columns are joined in cursor order with single spaces, so Code GC1ABC and Found 0
            // give "GC1ABC 0"; a null later column appends the text null.
            for (int i = 1; i < c.getColumnCount(); i++) row.append(' ').append(c.getString(i));
            out.add(row.toString());
        }
        // Closed here after the last row, so callers pass in a cursor they no longer need.
        if (c != null) c.close();
        return out;
    }
}
