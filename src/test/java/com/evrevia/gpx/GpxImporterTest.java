/*
 * Runs GpxImporter.importCaches on GPX input and checks which rows land in each table of the named
 * cache database, using raw SQL through the content provider. The first test reads a resource file
 * and compares whole rows. The second builds a document in memory to cover a log written around
 * midday and an image log with an empty id. A Messenger on the main looper is passed in because
 * importCaches takes one, but the tests never read what it receives.
 */
package com.evrevia.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.evrevia.Device;
import com.evrevia.MainApplication;
import com.evrevia.contentprovider.GCDContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports a small GPX file (one cache with a log and an attribute, one child waypoint) into a cache
 * database, as GPXParserService does, and reads the rows back through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GpxImporterTest {
    /**
     * The database the first test imports into and rows() reads from. The second test uses its own
     * database name.
     */
    private static final String DB = "gpx_import_test";

    @Before
    public void setUp() {
        // Registers GCDContentProvider under its authority so that queries made through
        // getAppContentResolver, including the raw URIs in rows(), reach it.
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
    }

    /**
     * Runs raw SQL against DB through the provider's raw URI and turns each row into its columns
     * joined by |, in select order. Each row can then be compared as one string; for example, Code
     * and Name give "GC1ABC|Bridge Cache".
     */
    private static List<String> rows(String sql) {
        List<String> result = new ArrayList<String>();
        Cursor c = MainApplication.getAppContentResolver().query(GCDContentProvider.buildRawUri(DB, sql), null, null, null, null);
        try {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // There is no separator before the first column. getString gives numbers as
                    // text, so a REAL column reads as 1.5, and a null column is appended as the
                    // word null.
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                result.add(row.toString());
            }
        } finally {
            // Closed in finally so that a failure while reading does not leave the cursor open.
            c.close();
        }
        return result;
    }

    @Test
    public void cachesWaypointsAndLogsLandInTheirTables() throws Exception {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        GpxImporter.importCaches(getClass().getResourceAsStream("/gpx/small.gpx"), DB, messenger);

        List<String> caches = rows("SELECT Code, Name, CacheType, Container, Difficulty, Terrain, OwnerId, "
                + "Archived, TempDisabled, PlacedDate, Latitude, Longitude FROM Caches");
        assertEquals(1, caches.size());
        // Only one row is stored, so the child waypoint did not become a cache. The expected
        // values show difficulty and terrain kept as decimals and the coordinates kept to six
        // places.
        assertEquals("GC1ABC|Bridge Cache|T|Small|1.5|2.0|777|0|0|2010-05-01|47.123456|8.654321", caches.get(0));

        assertEquals("[GC1ABC|Under the bridge.|<p>Bring a pen.</p>|Magnetic]",
                rows("SELECT Code, ShortDescription, LongDescription, Hints FROM CacheMemo").toString());
        assertEquals("[GC1ABC|9001|Found it|Alice|42|2011-06-02]",
                rows("SELECT lParent, lLogId, lType, lBy, lownerid, lDate FROM Logs").toString());
        assertEquals("[GC1ABC|9001|Quick find, thanks!]",
                rows("SELECT lParent, lLogId, lText FROM LogMemo").toString());
        assertEquals("[GC1ABC|1|1]", rows("SELECT aCode, aId, aInc FROM Attributes").toString());

        // The waypoint's PK prefix is swapped for GC to find its cache.
        assertEquals("[GC1ABC|PK1ABC|Parking|Parking Area|47.12|8.65]",
                rows("SELECT cParent, cCode, cName, cType, cLat, cLon FROM Waypoints").toString());
        assertEquals("[GC1ABC|PK1ABC|Park by the river.]",
                rows("SELECT cParent, cCode, cComment FROM WayMemo").toString());
        // The waypoint's own code never reaches Caches; it lives only in Waypoints and WayMemo.
        assertTrue(rows("SELECT Code FROM Caches WHERE Code = 'PK1ABC'").isEmpty());
    }

    /**
     * Wraps a minimal Groundspeak cache element around extra inner XML, using the code as both the
     * waypoint name and the cache name.
     */
    private static String cache(String code, String inside) {
        return "<wpt lat=\"47.1\" lon=\"8.6\"><name>" + code + "</name><type>Geocache|Traditional Cache</type>"
                + "<groundspeak:cache id=\"1\"><groundspeak:name>" + code + "</groundspeak:name>"
                + "<groundspeak:type>Traditional Cache</groundspeak:type>" + inside + "</groundspeak:cache></wpt>";
    }

    @Test
    public void aNoonLogKeepsItsDayAndAnUnreadableImageLogIdSkipsNoCache() throws Exception {
        String gpx = "<?xml version=\"1.0\" encoding=\"utf-8\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/0\" "
                + "xmlns:groundspeak=\"http://www.groundspeak.com/cache/1/0/1\" xmlns:gsak=\"http://www.gsak.net/xmlv1/6\">"
                + "<email>contact@geocaching.com</email>"
                + cache("GC2AAA", "<groundspeak:logs><groundspeak:log id=\"9002\"><groundspeak:date>2011-06-02T12:30:00Z"
                        + "</groundspeak:date><groundspeak:type>Found it</groundspeak:type></groundspeak:log></groundspeak:logs>"
                        + "<gsak:LogImage><gsak:ilogid></gsak:ilogid></gsak:LogImage>")
                + cache("GC2BBB", "") + "</gpx>";
        // The document declares the GPX, Groundspeak and GSAK namespaces for its prefixed
        // elements, and it is read from UTF-8 bytes just as a file would be.
        GpxImporter.importCaches(new ByteArrayInputStream(gpx.getBytes(StandardCharsets.UTF_8)), "gpx_noon_test",
                new Messenger(new Handler(Looper.getMainLooper())));

        // 12:30 GMT is 05:30 the same day in the sender's Pacific time
        assertEquals("[GC2AAA 2011-06-02]", Device.rows("gpx_noon_test", "SELECT lParent, lDate FROM Logs").toString());
        // GC2BBB comes after the image log with an empty id in the input, so its row shows the
        // import went on past that id. Device.rows joins columns with a space, and the list joins
        // rows with a comma.
        assertEquals("[GC2AAA, GC2BBB]", Device.rows("gpx_noon_test", "SELECT Code FROM Caches ORDER BY Code").toString());
    }
}
