/*
 * Opens a requery SQLite database whose onOpen registers JNIHelper's SQL functions, then runs the
 * cache list's and the map's queries on three rows. gc2int and int2gc convert between cache codes
 * and integer ids. distance and bearing take text coordinates and a fixed point. geohash groups
 * rows into cells by bit count. A second test loads the sqlite3x native library and expects
 * JNIHelper.a to return false for Robolectric's package manager.
 */
package com.evrevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

@RunWith(RobolectricTestRunner.class)
public class JNIHelperTest {
    @Test
    public void registeredFunctionsAnswerTheCacheListAndMapQueries() {
        SQLiteDatabase db = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "functions.db3", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // as the app's cache schema: the coordinates are text
                db.execSQL("CREATE TABLE Caches (Code text, Latitude text, Longitude text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                // Registering here runs before getWritableDatabase returns, so every query below
                // can call the functions.
                JNIHelper.registerDatabase(db);
            }
        }.getWritableDatabase();
        // GCG001 lies 0.1 degrees north of 48.0, 11.0, GCFFFF 0.1 degrees east of it, and GC1A
        // exactly on it.
        db.execSQL("INSERT INTO Caches VALUES ('GCG001', '48.1', '11.0'), ('GCFFFF', '48.0', '11.1'), ('GC1A', '48.0', '11.0')");

        // the cache list's columns, seen from 48.0, 11.0; 0.1 degrees is 11123 m on the app's sphere
        Cursor c = db.rawQuery("SELECT gc2int(Code) AS _id, Code, distance(Latitude, Longitude, 48.0, 11.0) AS Dist, "
                + "bearing(Latitude, Longitude, 48.0, 11.0) AS Dir FROM Caches ORDER BY Dist ASC", null);
        assertEquals(3, c.getCount());
        c.moveToFirst();
        // The rows come sorted by distance. GC1A is 0 m away, and its id reads 1A as hexadecimal,
        // giving 26.
        assertEquals(26, c.getLong(0));
        assertEquals(0, c.getDouble(2), 0.01);
        c.moveToNext();
        assertEquals(65535, c.getLong(0));
        // GCFFFF gives 65535, and 0.1 degrees of longitude at 48° is 11123 × cos 48° ≈ 7443 m. The
        // bearing is taken from 48.0, 11.0 toward the row, so it reads 90.
        assertEquals(11123 * Math.cos(Math.toRadians(48)), c.getDouble(2), 5);
        assertEquals(90, c.getDouble(3), 0.1);
        c.moveToNext();
        // GCG001 gives 65537, the ids going on past FFFF; the row is 11123 m due north, bearing 0.
        assertEquals(65537, c.getLong(0));
        assertEquals(11123, c.getDouble(2), 1);
        assertEquals(0, c.getDouble(3), 0.01);
        c.close();

        // a checked row's _id back to its code, as the list's selection does
        c = db.rawQuery("SELECT Code FROM Caches WHERE Code = int2gc(65537)", null);
        assertEquals(1, c.getCount());
        c.close();

        // the map's clusters: 13 bits put all three in one cell, 40 bits in three
        c = db.rawQuery("SELECT COUNT(DISTINCT geohash(Latitude, Longitude, 13)), COUNT(DISTINCT geohash(Latitude, Longitude, 40)) FROM Caches", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals(3, c.getInt(1));
        c.close();
        db.close();
    }

    @Test
    public void packageCheckRefuses() {
        System.loadLibrary("sqlite3x"); // as MainApplication.attachBaseContext does
        assertFalse(JNIHelper.a(RuntimeEnvironment.getApplication().getPackageManager()));
    }
}
