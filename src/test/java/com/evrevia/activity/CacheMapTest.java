/*
 * Opens the map screen over a database of four caches built in setUp, with the device location
 * fixed at the first cache, then reads the map's layers. markers lists each CacheMarkerLayer as
 * cache codes, writing "group" where a marker's waypoint is visited, and paths lists the points of
 * each PathLayer. The map updates through posted and delayed main-thread work, so await runs the
 * looper until the expected text shows. The heading test stands apart and uses only StableHeading.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.compass.LocationService;
import com.evrevia.compass.StableHeading;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.vtm.VtmMapView;
import com.evrevia.vtm.layers.CacheMarkerItem;
import com.evrevia.vtm.layers.CacheMarkerLayer;
import com.evrevia.vtm.layers.PathLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.oscim.core.Point;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerInterface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The map screen over a cache database: its markers, grouped where caches fall together, a tap
 * on one, and a target with its waypoints.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheMapTest {
    /**
     * The database name also starts the screen's title, as in "map_test (4)".
     */
    private static final String DB = "map_test";

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        // Dropped first so the map sees only the four caches inserted below.
        CacheStore.deleteDatabase(DB);
        // GC1A and GC2B lie about 0.001 degrees apart and form one group; GC3C and GC4D lie 19 and
        // 49 degrees of longitude further east.
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(DB,
                "INSERT INTO Caches (Code, Name, CacheType, Latitude, Longitude) VALUES ('GC1A', 'Here', 'T', '48.0', '11.0'), "
                        + "('GC2B', 'Near', 'M', '48.001', '11.001'), ('GC3C', 'East', 'T', '48.0', '30.0'), ('GC4D', 'Far', 'T', '48.0', '60.0')"), null);
        Location here = new Location("gps");
        here.setLatitude(48.0);
        here.setLongitude(11.0);
        // Static, so it is set before any screen opens and cleared after each test for the next
        // one.
        LocationService.lastLocation = here;
    }

    @After
    public void forgetLocation() {
        LocationService.lastLocation = null;
    }

    /** Runs the main looper, its clock moving on, until what is shown is what is expected. */
    private static void await(String expected, Callable<Object> shown) throws Exception {
        // A 10-second deadline; past it the assertion below reports the last value shown.
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(String.valueOf(shown.call())) && System.currentTimeMillis() < end) {
            // Advancing the looper by 50 ms runs delayed map work, and the sleep gives threads
            // outside the looper time to post theirs.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(expected, String.valueOf(shown.call()));
    }

    /** The markers of each marker layer (waypoints, caches): a cache's code, or "group". */
    private static List<List<String>> markers(VtmMapView view) {
        List<List<String>> result = new ArrayList<>();
        for (Layer layer : view.getMap().layers()) {
            // Only marker layers count; the map's layer order gives the order of the lists,
            // waypoints before caches.
            if (!(layer instanceof CacheMarkerLayer)) continue;
            List<String> codes = new ArrayList<>();
            for (MarkerInterface m : ((CacheMarkerLayer) layer).getItemList())
                codes.add(((CacheMarkerItem) m).getWaypoint().isVisited() ? "group" : ((CacheMarkerItem) m).getWaypoint().getCode());
            result.add(codes);
        }
        return result;
    }

    private static CacheMapVtmActivity open(Intent intent) throws Exception {
        final CacheMapVtmActivity map = Robolectric.buildActivity(CacheMapVtmActivity.class, intent).setup().get();
        // The title appears only once the caches are loaded, so the markers can be read after
        // this.
        await("map_test (4)", () -> map.getSupportActionBar().getTitle());
        return map;
    }

    @Test
    public void opensFromTheListWithItsMarkers() throws Exception {
        CacheListActivity list = Robolectric.buildActivity(CacheListActivity.class,
                new Intent().putExtra("com.evrevia.extra.database", DB)).setup().get();
        // The map button starts the map activity, whose intent is passed on to open.
        list.findViewById(R.id.show_map).performClick();
        CacheMapVtmActivity map = open(shadowOf(list).getNextStartedActivity());
        final VtmMapView view = (VtmMapView) map.findViewById(R.id.mapView);
        // the two caches side by side form one group
        assertEquals("[[], [group, GC3C, GC4D]]", markers(view).toString());
        // zoomed in, the farthest is out of view
        map.findViewById(R.id.btnZoomIn).performClick();
        // After the zoom the title counts 3 caches, matching the markers left in view.
        await("[[], [group, GC3C]]", () -> markers(view));
        assertEquals("map_test (3)", map.getSupportActionBar().getTitle());
    }

    @Test
    public void aTapOnAMarkerShowsItsPanel() throws Exception {
        CacheMapVtmActivity map = open(new Intent().putExtra("com.evrevia.extra.database", DB));
        VtmMapView view = (VtmMapView) map.findViewById(R.id.mapView);
        Point p = new Point();
        // Gives the screen pixel of the GC3C cache at 48.0, 30.0.
        view.getMap().viewport().toScreenPoint(new GeoPoint(48.0, 30.0), false, p);
        // the marker stands on its point: tap just above it
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) p.x, (float) p.y - 10, 0));
        // A full second of looper time lets the map handle the tap and show the panel.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Child 2 of the flipper is the panel naming the tapped cache.
        assertEquals(2, ((ViewAnimator) map.findViewById(R.id.infobar_flipper)).getDisplayedChild());
        assertEquals("East", ((TextView) map.findViewById(R.id.name)).getText().toString());
        // The panel's info button opens the details of that cache by its code.
        map.findViewById(R.id.btn_info).performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(CacheDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("GC3C", details.getStringExtra("com.evrevia.extra.gccode"));
    }

    @Test
    public void aTargetShowsItsWaypointsAndThePathToIt() throws Exception {
        // A parking waypoint for GC3C at 48.5, 30.5.
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(DB,
                "INSERT INTO Waypoints (cParent, cCode, cPrefix, cName, cType, cLat, cLon) VALUES "
                        + "('GC3C', 'PK3C', 'PK', 'Car park', 'Parking Area', 48.5, 30.5)"), null);
        // The WayMemo row links the waypoint to its cache for the map.
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(DB,
                "INSERT INTO WayMemo (cParent, cCode) VALUES ('GC3C', 'PK3C')"), null);
        CacheMapVtmActivity map = open(new Intent().putExtra("com.evrevia.extra.database", DB)
                .putExtra("com.evrevia.extra.gccode", "GC3C"));
        VtmMapView view = (VtmMapView) map.findViewById(R.id.mapView);

        // the waypoints' markers carry their cache's code
        assertEquals("[[GC3C, GC3C], [group, GC3C, GC4D]]", markers(view).toString());
        // The path runs from the device location at 48.0, 11.0 to the target cache at 48.0, 30.0.
        assertEquals("[[[lat=48.0,lon=11.0], [lat=48.0,lon=30.0]]]", paths(view));
        // Child 1 of the flipper is the target bar, naming the destination.
        assertEquals(1, ((ViewAnimator) map.findViewById(R.id.infobar_flipper)).getDisplayedChild());
        assertEquals("East", ((TextView) map.findViewById(R.id.map_dest)).getText().toString());

        // a waypoint row's map button: the waypoint is the target
        map = open(new Intent().putExtra("com.evrevia.extra.database", DB)
                .putExtra("com.evrevia.extra.gccode", "GC3C").putExtra("com.evrevia.extra.waypoint_id", "PK3C"));
        view = (VtmMapView) map.findViewById(R.id.mapView);
        assertEquals("[[GC3C, GC3C], [group, GC3C, GC4D]]", markers(view).toString());
        // With a waypoint id the path ends at the waypoint, 48.5, 30.5, not at the cache.
        assertEquals("[[[lat=48.0,lon=11.0], [lat=48.5,lon=30.5]]]", paths(view));
        assertEquals("Car park", ((TextView) map.findViewById(R.id.map_dest)).getText().toString());
    }

    /** The heading that turns the map goes on following a turn past its first revolutions. */
    @Test
    public void theHeadingFollowsATurnPastAFullRevolution() {
        // The callback does nothing, so only the heading field is checked.
        StableHeading heading = new StableHeading() {
            @Override
            public void onHeadingChanged(Float newHeading) {
            }
        };
        // 801 readings step by one degree, wrapping from 359 to 0 at 360 and 720; the last is 800
        // % 360 = 80.
        for (int turned = 0; turned <= 800; turned++) heading.update((float) (turned % 360));
        // The 4-degree tolerance allows for the heading lagging behind the readings.
        assertEquals(80f, heading.heading, 4f);
    }

    private static String paths(VtmMapView view) {
        List<Object> paths = new ArrayList<>();
        for (Layer layer : view.getMap().layers())
            if (layer instanceof PathLayer) paths.add(((PathLayer) layer).getPoints());
        return paths.toString();
    }
}
