/*
 * Builds one cache with a memo, two logs, a posted-coordinate log and one stored waypoint, then
 * writes it through GCDContentProvider.bulkInsertCaches and reads it back through CacheStore in
 * the order the details screen uses. loadCache gives the main fields; the memo, meaning the long
 * description and hints, comes only after loadMemo. The logs and waypoints are checked only after
 * loadWaypoints. Reading back also adds waypoints that were never stored as such: the cache's own
 * place and one per log with updated coordinates.
 */
package com.evrevia.contentprovider.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.net.Uri;

import com.evrevia.MainApplication;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.enums.CacheType;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.LogEntry;
import com.evrevia.geocache.Waypoint;
import com.evrevia.logtype.LogType;
import com.evrevia.util.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * A cache with its memo, logs and waypoints goes into a cache database through the provider's bulk
 * insert, as the details refresh stores it, and comes back through CacheStore as the details
 * screen loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void aCacheWithLogsAndWaypointsIsReadBackAsWritten() throws Exception {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        // Dates go through DateFormatter.formatLongDate on both sides, so the text written is the
        // text compared.
        String day = DateFormatter.formatLongDate(new SimpleDateFormat("yyyy-MM-dd").parse("2012-03-04"));
        Geocache gc = new Geocache("store_test");
        gc.code = "GC2XYZ";
        // The apostrophes in the name must survive the SQL insert and read.
        gc.name = "O'Brien's Multi";
        gc.type = CacheType.M;
        gc.coordinates = new int[] {47500000, 8250000};
        gc.difficulty = 2.5f;
        gc.terrain = 3.0f;
        gc.containerType = "Regular";
        gc.found = true;
        gc.placedDate = day;
        gc.longDescription = "Start at the church.";
        gc.encodedHints = "Under a stone";
        LogEntry older = new LogEntry();
        older.logId = 11;
        older.type = LogType.DIDNT_FIND_IT;
        older.finder = "Bob";
        older.date = DateFormatter.formatLongDate(new SimpleDateFormat("yyyy-MM-dd").parse("2012-01-01"));
        older.setText("Too many muggles.");
        LogEntry newer = new LogEntry();
        newer.logId = 12;
        newer.type = LogType.FOUND_IT;
        newer.finder = "Carol";
        newer.date = day;
        newer.setText("Found it at the posted spot.");
        // A log with updatedCoords is what produces the extra LOG_12 waypoint on reading back.
        newer.updatedCoords = new int[] {47510000, 8260000};
        gc.logs = new Vector<LogEntry>();
        gc.logs.add(older);
        gc.logs.add(newer);
        Waypoint stage = new Waypoint("Physical Stage");
        stage.code = "S1";
        stage.name = "Stage 1";
        stage.comment = "Count the windows.";
        stage.coordinates = new int[] {47505000, 8255000};
        gc.waypoints = new Vector<Waypoint>();
        gc.waypoints.add(stage);

        Vector<Geocache> caches = new Vector<Geocache>();
        caches.add(gc);
        Uri uri = GCDContentProvider.buildCacheUri("store_test");
        ContentProviderClient client = MainApplication.getAppContentResolver().acquireContentProviderClient(uri);
        ((GCDContentProvider) client.getLocalContentProvider()).bulkInsertCaches(uri, caches);
        client.release();

        // The second argument is SQL selection text matched against the code column.
        Geocache read = CacheStore.loadCache("store_test", "code='GC2XYZ'");
        assertEquals("O'Brien's Multi", read.name);
        assertEquals(CacheType.M, read.type);
        assertArrayEquals(new int[] {47500000, 8250000}, read.coordinates);
        assertEquals(2.5f, read.difficulty, 0);
        assertEquals(3.0f, read.terrain, 0);
        assertEquals("Regular", read.containerType);
        assertTrue(read.found);
        assertEquals(day, read.placedDate);
        // The long description and hints are empty until loadMemo fills them in.
        CacheStore.loadMemo(read);
        assertEquals("Start at the church.", read.longDescription);
        assertEquals("Under a stone", read.encodedHints);

        CacheStore.loadWaypoints(read);
        assertEquals(2, read.logs.size());
        // Logs come back opposite to the order they were added: Carol's later log, id 12, is
        // first.
        LogEntry first = read.logs.get(0);
        assertEquals(12, first.logId);
        assertEquals(LogType.FOUND_IT, first.type);
        assertEquals("Carol", first.finder);
        assertEquals(day, first.date);
        assertEquals("Found it at the posted spot.", first.getText());
        assertEquals("Too many muggles.", read.logs.get(1).getText());

        // the cache's own place, the one posted in Carol's log, then the stored stage
        assertEquals(3, read.waypoints.size());
        // The first waypoint is the automatic one for the cache's own coordinates.
        assertTrue(read.waypoints.get(0).isAuto());
        // The log's waypoint code is "LOG_" plus the log id, 12 here, and its place is the log's
        // updatedCoords.
        assertEquals("LOG_12", read.waypoints.get(1).code);
        assertEquals(47510000, read.waypoints.get(1).coordinates[0], 1);
        assertEquals(8260000, read.waypoints.get(1).coordinates[1], 1);
        Waypoint back = read.waypoints.get(2);
        assertEquals("S1", back.code);
        assertEquals("Physical Stage", back.type);
        assertEquals("Stage 1", back.name);
        assertEquals("Count the windows.", back.comment);
        // A tolerance of 5 allows the stored stage coordinates to come back slightly different
        // from the ones written.
        assertEquals(47505000, back.coordinates[0], 5);
        assertEquals(8255000, back.coordinates[1], 5);
    }
}
