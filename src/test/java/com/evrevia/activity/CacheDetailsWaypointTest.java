/*
 * Drives a cache's details screen through Robolectric. It seeds a one-cache database through the
 * provider's raw URI and opens the details screen on it. It then starts the waypoint screen from
 * the menu or from a row tap, saves it under a name and feeds its result back. `shown` waits for
 * the list's adapter to be replaced, which marks a reload, so each call must follow an action that
 * causes one; `shownAdapter` carries the last adapter seen from call to call. Two adds keep both
 * waypoints next to the cache's own location, and saving from a tapped row replaces that row's
 * waypoint.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.geocache.Waypoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Waypoints added, edited and duplicated from a cache's details screen land in its database. */
@RunWith(RobolectricTestRunner.class)
public class CacheDetailsWaypointTest {
    private CacheDetailsActivity details;
    /**
     * The adapter the list held at the last call of shown; a different adapter object is taken as
     * the sign that the screen has loaded the cache again.
     */
    private Object shownAdapter;

    /** The waypoint screen the details screen started is saved under the name given. */
    private void saveAs(String name) {
        // Takes the start the details screen left pending, so one must be pending; building the
        // waypoint screen from that same intent gives it the extras the details screen put in.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        AddWaypointActivity screen = Robolectric.buildActivity(AddWaypointActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        screen.doSaveWaypoint(null);
        // The result code and intent the save set are handed back to the details screen as if the
        // waypoint screen had finished.
        shadowOf(details).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The waypoint names the screen lists once it has loaded the cache again, sorted. */
    private List<String> shown() throws InterruptedException {
        ListView list = details.findViewById(R.id.cachedetails_waypoints);
        // Polls up to 500 times, 20 ms apart, about ten seconds in all; if no new adapter appears
        // it falls through and reads the old one rather than failing.
        for (int i = 0; i < 500 && list.getAdapter() == shownAdapter; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shownAdapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) names.add(((Waypoint) list.getItemAtPosition(i)).name);
        // Sorted, so the assertions do not depend on the order the list shows its rows in.
        Collections.sort(names);
        return names;
    }

    private void tapRow(String name) {
        ListView list = details.findViewById(R.id.cachedetails_waypoints);
        // The loop has no bound, so the name must be listed.
        int i = 0;
        while (!name.equals(((Waypoint) list.getItemAtPosition(i)).name)) i++;
        list.performItemClick(null, i, i);
    }

    @Test
    public void addedWaypointsAreAllKeptAndAnEditReplacesItsWaypoint() throws Exception {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        // A location is known before the screen opens and is not cleared afterwards.
        LocationService.lastLocation = new Location("gps");
        // Dropped first so the database holds only the one cache inserted next.
        CacheStore.deleteDatabase("wpt_test");
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri("wpt_test",
                "INSERT INTO Caches (Code, Name, CacheType, Latitude, Longitude) VALUES ('GC1A', 'One', 'T', '48.0', '11.0')"), null);
        details = Robolectric.buildActivity(CacheDetailsActivity.class, new Intent()
                .putExtra("com.evrevia.extra.database", "wpt_test").putExtra("com.evrevia.extra.gccode", "GC1A")).setup().get();
        // Records the adapter of the first load, so the next call waits for a replacement and not
        // for this one.
        shown();

        shadowOf(details).clickMenuItem(R.id.action_add_waypoint);
        saveAs("Parking");
        // Waits out the reload after the first save, so the reload that the assertion reads is the
        // one after the second save.
        shown();
        shadowOf(details).clickMenuItem(R.id.action_add_waypoint);
        saveAs("Stage 1");
        assertEquals("[Cache Location, Parking, Stage 1]", shown().toString());

        // Tapping the row opens the waypoint screen on that waypoint; saved as Trailhead, it takes
        // Parking's place rather than adding a fourth row.
        tapRow("Parking");
        saveAs("Trailhead");
        assertEquals("[Cache Location, Stage 1, Trailhead]", shown().toString());
    }
}
