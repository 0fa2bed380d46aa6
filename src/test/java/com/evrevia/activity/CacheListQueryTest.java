/*
 * Calls the cache list's private getProjection and getSortOrder by reflection on an activity that
 * is built but not set up. sortOrder is written directly in place of the user's choice.
 * LocationService.lastLocation decides both results. Without a location, Dist is the constant 0
 * and a Dist sort becomes Name ASC. With one, Dist comes from distance() on the location's
 * coordinates and the sort is kept.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.evrevia.compass.LocationService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache list's query: the columns come in the order its row binder reads by index, and a sort
 * by distance falls back to the name while no location is known.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheListQueryTest {

    @After
    public void forgetLocation() {
        LocationService.lastLocation = null;
    }

    private static Object call(CacheListActivity activity, String name) throws Exception {
        // Looked up with no parameter types, so only no-argument methods can be called this way.
        Method m = CacheListActivity.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(activity);
    }

    private static void setSortOrder(CacheListActivity activity, String order) throws Exception {
        Field f = CacheListActivity.class.getDeclaredField("sortOrder");
        f.setAccessible(true);
        f.set(activity, order);
    }

    /**
     * Indexes 3, 4, 10 and 15 are left unchecked; the rest are the positions the row binder reads.
     */
    private static void assertColumnsForBinder(String[] projection) {
        assertEquals(16, projection.length);
        assertEquals("gc2int(Code) AS _id", projection[0]);
        assertEquals("Code", projection[1]);
        assertEquals("CacheType", projection[2]);
        // Dist, Dir and Owned are expressions, so only their aliases are checked here.
        assertTrue(projection[5].endsWith("AS Dist"));
        assertTrue(projection[6].endsWith("AS Dir"));
        assertEquals("Found", projection[7]);
        assertEquals("Archived", projection[8]);
        assertEquals("TempDisabled", projection[9]);
        assertEquals("HasCorrected", projection[11]);
        assertTrue(projection[12].endsWith("AS Owned"));
        assertEquals("Latitude", projection[13]);
        assertEquals("Longitude", projection[14]);
    }

    @Test
    public void withoutLocationDistanceIsZeroAndSortFallsBackToName() throws Exception {
        // Set to null explicitly, so a location from an earlier test in the same process cannot
        // count.
        LocationService.lastLocation = null;
        CacheListActivity activity = Robolectric.buildActivity(CacheListActivity.class).get();
        String[] projection = (String[]) call(activity, "getProjection");
        assertColumnsForBinder(projection);
        assertEquals("0 AS Dist", projection[5]);

        // With no location to measure from, a distance sort, in either direction, is replaced by
        // the name.
        setSortOrder(activity, "Dist DESC");
        assertEquals("Name ASC", call(activity, "getSortOrder"));
        // Any sort other than distance passes through unchanged.
        setSortOrder(activity, "Terrain DESC");
        assertEquals("Terrain DESC", call(activity, "getSortOrder"));
    }

    @Test
    public void withLocationDistanceIsComputedFromItAndKeptAsSort() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(48.5);
        here.setLongitude(11.25);
        LocationService.lastLocation = here;
        CacheListActivity activity = Robolectric.buildActivity(CacheListActivity.class).get();
        String[] projection = (String[]) call(activity, "getProjection");
        assertColumnsForBinder(projection);
        // The location's coordinates go into the SQL as literals, here 48.5 and 11.25.
        assertEquals("distance(Latitude, Longitude, 48.5, 11.25) AS Dist", projection[5]);

        setSortOrder(activity, "Dist DESC");
        assertEquals("Dist DESC", call(activity, "getSortOrder"));
    }
}
