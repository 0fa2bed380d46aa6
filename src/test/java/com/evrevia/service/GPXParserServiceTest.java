/*
 * Follows one import from start to finish inside Robolectric. A message built by ServiceMessages
 * goes to ImportMessageHandler, which starts GPXParserService for a copied GPX file and a database
 * name. The service is then created and run on the test thread. Idling the main looper delivers
 * its reply to the handler, which opens CacheListActivity on that database and finishes the
 * screen.
 */
package com.evrevia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evrevia.MainApplication;
import com.evrevia.activity.CacheListActivity;
import com.evrevia.activity.actions.ImportMessageHandler;
import com.evrevia.contentprovider.GCDContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A GPX file imported as the import screen does it: its handler starts GPXParserService for the
 * chosen database, the service fills it and tells the handler, which opens the list on it.
 */
@RunWith(RobolectricTestRunner.class)
public class GPXParserServiceTest {

    @Test
    public void theServiceImportsTheFileIntoTheChosenDatabase() throws Exception {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        // The resource is copied to a temporary file because the handler is given a file URI, not
        // a stream.
        File gpx = File.createTempFile("small", ".gpx");
        try (InputStream in = getClass().getResourceAsStream("/gpx/small.gpx")) {
            Files.copy(in, gpx.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new ImportMessageHandler(screen).handleMessage(
                ServiceMessages.createFilesWithDbMessage(new Uri[] {Uri.fromFile(gpx)}, "service_import"));
        // Robolectric records started services instead of running them. The intent is read back so
        // that the same intent can be run by hand below.
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(GPXParserService.class.getName(), started.getComponent().getClassName());

        GPXParserService service = Robolectric.buildService(GPXParserService.class, started).create().get();
        // onHandleIntent is called directly, so the whole import runs synchronously on the test
        // thread.
        service.onHandleIntent(started);
        // Messages the service posted to the handler wait on the main looper until it is idled.
        ShadowLooper.idleMainLooper();

        // the screen's handler got the database and done: it opens the list on it and closes
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CacheListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("service_import", opened.getStringExtra("com.evrevia.extra.database"));
        assertTrue(screen.isFinishing());
        // One query counts each cache's logs and waypoints with correlated subqueries, giving one
        // row per cache.
        Cursor c = MainApplication.getAppContentResolver().query(GCDContentProvider.buildRawUri("service_import",
                "SELECT Code, (SELECT COUNT(*) FROM Logs WHERE lParent = Code), (SELECT COUNT(*) FROM Waypoints WHERE cParent = Code) FROM Caches"),
                null, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        // The single cache from the resource, with one log and one child waypoint.
        assertEquals("GC1ABC 1 1", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        c.close();
    }
}
