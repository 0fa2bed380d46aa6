/*
 * Builds GCDContentProvider URIs whose database names and SQL hold slashes, pluses, spaces,
 * question marks and a hash, and checks each still fits in one path segment. The second test sets
 * and reads back a filter through CacheStore and checks the database file is named by the decoded
 * name.
 */
package com.evrevia.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.util.StorageDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A database name and a raw SQL text each travel as one path segment of the provider's URIs, and
 * the provider opens the database under the name it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheUriEncodingTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
    }

    @Test
    public void namesAndSqlWithSlashesAndPlusesStayOneSegment() {
        Uri cache = GCDContentProvider.buildCacheUri("a/b+c d?");
        // Two segments, "caches" and the name, show the slash in "a/b+c d?" was encoded rather
        // than splitting the path.
        assertEquals(2, cache.getPathSegments().size());
        assertEquals("caches", cache.getPathSegments().get(0));

        Uri raw = GCDContentProvider.buildRawUri("a/b+c d?", "SELECT 1/2 + 3 FROM Caches WHERE Name = 'x?y#z'");
        // Three segments: "raw", the database name and the SQL, whose slash, '?' and '#' are
        // encoded too.
        assertEquals(3, raw.getPathSegments().size());
        assertEquals("raw", raw.getPathSegments().get(0));
    }

    @Test
    public void providerDecodesTheNameAndTheSql() {
        // The plus, space, accented letter and parentheses must come through decoding unchanged
        // for the name to match the file below.
        String db = "Weekend + Café (2)";
        String filter = "Caches.Name LIKE '%a/b+c%'";

        CacheStore.setFilter(db, filter);

        assertEquals(filter, CacheStore.getFilter(db));
        // The file is the exact name plus ".db3", so the provider opened the database under the
        // decoded name.
        assertTrue(new File(StorageDirs.getDatabasesDirectory(), db + ".db3").exists());
    }
}
