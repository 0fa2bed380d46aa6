/*
 * Answers questions about URIs the app is asked to open. getDisplayName asks the content provider
 * for the file name and falls back to the URI path. getUriType picks the import kind from that
 * name's extension, and openInputStream opens the content through the app's ContentResolver.
 */
package com.evrevia.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.evrevia.MainApplication;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Files handed to the app as URIs: their names, kinds and contents.
 */
public final class UriUtils {

    /** The kinds of file the app imports, told by the file name's extension. */
    public enum UriType {
        GPX,
        ZIP,
        DB3
    }

    private UriUtils() {
    }

    /** The file's name as its provider shows it, else the URI's last segment; may be null. */
    public static String getDisplayName(Uri uri) {
        // Only content URIs have a provider to ask; other schemes go straight to the last path
        // segment.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = MainApplication.getAppContentResolver().query(uri,
                        new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
                // A null cursor, an empty result or a null name all fall through to the URI's own
                // last segment.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // the provider can't tell; the URI's own name is used below
            } finally {
                // Closed on every path, including the early return above.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /** The kind of file, or null when the app can't import it. */
    public static UriType getUriType(Uri uri) {
        String name = getDisplayName(uri);
        if (name == null) {
            return null;
        }
        // Locale.US keeps the lower-casing independent of the device language, so "TRACK.GPX"
        // gives GPX on every device.
        name = name.toLowerCase(Locale.US);
        if (name.endsWith(".gpx")) {
            return UriType.GPX;
        } else if (name.endsWith(".zip")) {
            return UriType.ZIP;
        } else if (name.endsWith(".db3")) {
            return UriType.DB3;
        }
        return null;
    }

    public static InputStream openInputStream(Uri uri) throws FileNotFoundException {
        return MainApplication.getAppContentResolver().openInputStream(uri);
    }
}
