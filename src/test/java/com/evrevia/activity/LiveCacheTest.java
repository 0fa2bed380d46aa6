/*
 * Runs three online flows against ServicesServer. A coord.info link opens a cache and stores its
 * details in the live database. A database is refreshed from Manage databases, light and then
 * full. The live map fills its markers from the tiles in view. setUp registers the provider,
 * clears sqlite_internal_live and grants permissions. The After method clears the static last
 * location, so no later test inherits it. Results are read straight from the databases with
 * CacheStore and Device.rows.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.Device;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.SignedIn;
import com.evrevia.activity.actions.LoadExternalCacheActivity;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.geocache.Geocache;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.vtm.VtmMapView;
import com.evrevia.vtm.layers.CacheMarkerItem;
import com.evrevia.vtm.layers.CacheMarkerLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.MarkerInterface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.ServicesServer;
import stubserver.State;

/**
 * A cache's details online, a database refreshed, and the live map, through the services'
 * replacement, signed in as tester (a basic member unless a test makes them premium).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCacheTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        CacheStore.deleteDatabase("sqlite_internal_live"); // a former test's results
        Device.granted();
    }

    @After
    public void forgetLocation() {
        LocationService.lastLocation = null;
    }

    @Test
    public void aCacheLinkLoadsTheDetailsABasicMemberReadsOnTheCachesPage() throws Exception {
        SignedIn.as("tester");
        LoadExternalCacheActivity link = Robolectric.buildActivity(LoadExternalCacheActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://coord.info/GC2DEF"))).setup().get();
        // The link screen starts the details screen only once the cache is loaded, so the test
        // waits for that start before reading the database.
        SignedIn.await(() -> shadowOf(link).peekNextStartedActivity() != null);
        assertEquals("GC2DEF", shadowOf(link).getNextStartedActivity().getStringExtra("com.evrevia.extra.gccode"));

        Geocache cache = CacheStore.loadCache("sqlite_internal_live", "code='GC2DEF'");
        // loadCache fills only the main row; details and logs must be loaded separately before
        // their fields can be checked.
        CacheStore.loadDetails(cache);
        CacheStore.loadLogs(cache);
        assertEquals("Old Town Multi", cache.name);
        assertTrue(cache.isFound());
        assertEquals("Short description of Old Town Multi.", cache.shortDescription);
        assertEquals("Hint for Old Town Multi", cache.encodedHints);
        // Reads the first attribute as its option and enabled flag, giving "ACCESS_OR_PARKING_FEE
        // false".
        assertEquals("ACCESS_OR_PARKING_FEE false", cache.attributes.get(0).option + " " + cache.attributes.get(0).enabled);
        assertEquals("Carol: Log 9002 on Old Town Multi.", cache.logs.get(0).finder + ": " + cache.logs.get(0).getText());
    }

    /** In Manage databases, taps the database, "Refresh", then the full (0) or light (1) refresh. */
    private static void refresh(ManageDBActivity screen, String db, int kind) throws Exception {
        ListView list = screen.getListView();
        int pos = 0;
        while (!db.equals(list.getAdapter().getItem(pos))) pos++;
        list.performItemClick(null, pos, pos);
        // Item 1 of the database's dialog is "Refresh", and kind then picks from the dialog that
        // opens next. The looper is idled before each read, so the latest dialog is shown and its
        // list is laid out.
        for (int item : new int[] {1, kind}) {
            ShadowLooper.idleMainLooper();
            ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
            items.performItemClick(items.getChildAt(item), item, item);
        }
        // The refresh is over when the last dialog closes.
        SignedIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefreshedDatabaseTakesTheNewStatusNameAndLogs() throws Exception {
        ServicesServer s = SignedIn.as("tester");
        s.state.user("tester").memberTypeId = 3; // the dashboard's membership refresh tells the app
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Waits until the app has taken in the premium status, because the refresh below runs as a
        // premium user.
        SignedIn.await(AuthUtils::isPremium);
        CacheStore.deleteDatabase("refresh_test");
        // Both caches start neither archived nor disabled, so any 1 in those columns after the
        // refresh came from the server.
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri("refresh_test",
                "INSERT INTO Caches (Code, Name, CacheType, Latitude, Longitude, Archived, TempDisabled) VALUES "
                        + "('GC1ABC', 'Bridge', 'T', '47.37', '8.54', 0, 0), ('GC4BED', 'Hilltop View', 'T', '47.39', '8.56', 0, 0)"), null);
        // Server-side changes the refresh must pick up: a new name and archived status for GC1ABC,
        // and a new log for GC4BED.
        s.state.cache("GC1ABC").name = "New Bridge";
        s.state.cache("GC1ABC").archived = true;
        State.Log log = new State.Log();
        log.id = 9100;
        log.type = "Found it";
        log.typeId = 2;
        log.finder = "Bob";
        log.finderId = 777;
        log.date = "2021-07-01T10:00:00Z";
        log.text = "Back in place.";
        s.state.cache("GC4BED").logs.add(log);
        ManageDBActivity screen = Robolectric.buildActivity(ManageDBActivity.class).setup().visible().get();

        // After the light refresh, GC1ABC has the new name and Archived 1, and GC4BED has
        // TempDisabled 1 from the server's state. The new log is checked only after the full
        // refresh.
        refresh(screen, "refresh_test", 1);
        assertEquals("[GC1ABC New Bridge 1 0, GC4BED Hilltop View 0 1]",
                Device.rows("refresh_test", "SELECT Code, Name, Archived, TempDisabled FROM Caches ORDER BY Code").toString());

        refresh(screen, "refresh_test", 0);
        Geocache hill = CacheStore.loadCache("refresh_test", "code='GC4BED'");
        CacheStore.loadLogs(hill);
        assertEquals("Bob: Back in place.", hill.logs.get(0).finder + ": " + hill.logs.get(0).getText());
    }

    @Test
    public void theLiveMapShowsTheCachesOfItsTiles() throws Exception {
        SignedIn.as("tester");
        // the live map loads its view's caches by itself (a search, as in a former test, turns that off)
        PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.managedLiveModePref, false).apply();
        Location here = new Location("gps");
        here.setLatitude(47.37);
        here.setLongitude(8.54);
        // A known location for the map to start at, close to the server's caches.
        LocationService.lastLocation = here;
        CacheMapVtmActivity map = Robolectric.buildActivity(CacheMapVtmActivity.class,
                new Intent().putExtra("com.evrevia.extra.database", "sqlite_internal_live")).setup().get();
        VtmMapView view = (VtmMapView) map.findViewById(R.id.mapView);
        // 1 << 14 is the map scale passed with the centre.
        view.getMap().setMapPosition(47.37, 8.54, 1 << 14);
        List<String> codes = new ArrayList<>();
        String expected = "[GC1ABC Bridge Cache, GC3ACE Riddle of the Lake]";
        // Each pass runs the main looper for 50 ms, then collects every marker code and sorts it.
        // It stops once there are exactly two markers and the live database holds exactly those
        // two caches with their names.
        SignedIn.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            codes.clear();
            for (Layer layer : view.getMap().layers()) {
                if (layer instanceof CacheMarkerLayer) {
                    for (MarkerInterface m : ((CacheMarkerLayer) layer).getItemList()) codes.add(((CacheMarkerItem) m).getWaypoint().getCode());
                }
            }
            Collections.sort(codes);
            return codes.size() == 2 && expected.equals(Device.rows("sqlite_internal_live", "SELECT Code, Name FROM Caches ORDER BY Code").toString());
        });
        // GC2DEF, in these tiles too, is found by the user; the tiles' caches got their details
        assertEquals("[GC1ABC, GC3ACE]", codes.toString());
    }
}
