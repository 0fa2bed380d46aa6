/*
 * Seeds four caches around 48.0, 11.0 before each test, with the device location fixed there. It
 * then opens the cache list on that database and reads the rows its loader delivers. nextCursor is
 * the sync point: it runs the main looper until the adapter's cursor differs from the one passed
 * in, so every action that changes the query must be followed by a call with the previous cursor.
 * rows turns each row into id, code, distance in hundreds of metres and bearing, so a whole result
 * compares as one string. The tests cover the first load sorted by distance, the filter drawer,
 * and deleting a multi-selection.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The cache list as it opens on a cache database: its loader runs the list's query through the
 * provider, with the SQL functions CacheDatabase registers, and the filter drawer's selection
 * narrows the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheListLoadTest {
    /**
     * Shared by all tests; setUp drops and refills it each time.
     */
    private static final String DB = "list_test";

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        CacheStore.deleteDatabase(DB); // with the filter a former test stored in it
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(DB,
                "INSERT INTO Caches (Code, Name, CacheType, Latitude, Longitude, Found, Archived) VALUES "
                        + "('GCG001', 'North', 'T', '48.1', '11.0', 1, 0), ('GCFFFF', 'East', 'M', '48.0', '11.1', 0, 0), "
                        + "('GC1A', 'Here', 'T', '48.0', '11.0', 0, 0), ('GC2B', 'Gone', 'U', '48.05', '11.0', 0, 1)"), null);
        Location here = new Location("gps");
        here.setLatitude(48.0);
        here.setLongitude(11.0);
        LocationService.lastLocation = here;
    }

    @After
    public void forgetLocation() {
        // The location is a static field, so it is cleared to keep it from reaching other tests.
        LocationService.lastLocation = null;
    }

    /** Runs the main looper until the list's loader has delivered a cursor other than the one given. */
    private static Cursor nextCursor(CacheListActivity list, Cursor previous) {
        // Gives up after ten seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            ListAdapter adapter = list.getListView().getAdapter();
            // The item at position 0 is cast to the row cursor itself; an empty list counts as
            // nothing delivered yet.
            Cursor c = adapter.getCount() > 0 ? (Cursor) adapter.getItem(0) : null;
            // Requiring a different cursor object, not just a non-null one, makes the wait span a
            // reload.
            if (c != null && c != previous) return c;
            if (System.currentTimeMillis() > end) throw new AssertionError("the list's loader delivered nothing");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static List<String> rows(Cursor c) {
        List<String> result = new ArrayList<String>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // Dist is divided by 100 and rounded. GC2B, 0.05 degrees north, is about 5560 metres
            // away, giving 56 with bearing 0. GCFFFF, 0.1 degrees east at latitude 48, is about
            // 7450 metres away, giving 74 at 90 degrees.
            result.add(c.getLong(c.getColumnIndexOrThrow("_id")) + " " + c.getString(c.getColumnIndexOrThrow("Code"))
                    + " " + Math.round(c.getDouble(c.getColumnIndexOrThrow("Dist")) / 100)
                    + " " + Math.round(c.getDouble(c.getColumnIndexOrThrow("Dir"))));
        }
        return result;
    }

    private static CacheListActivity open() {
        return Robolectric.buildActivity(CacheListActivity.class,
                new Intent().putExtra("com.evrevia.extra.database", DB)).setup().get();
    }

    @Test
    public void rowsCarryTheirIdDistanceAndBearingNearestFirst() {
        CacheListActivity list = open();
        // _id is gc2int(Code); Dist in hectometres from 48.0, 11.0; Dir in degrees
        assertEquals("[26 GC1A 0 0, 43 GC2B 56 0, 65535 GCFFFF 74 90, 65537 GCG001 111 0]",
                rows(nextCursor(list, null)).toString());
        // All four caches are listed at first, including the archived GC2B.
        assertEquals(4, list.getListView().getCount());
    }

    @Test
    public void theDrawersSelectionLeavesTheMatchingCaches() {
        CacheListActivity list = open();
        // Kept so the next wait skips this cursor and returns the filtered one.
        Cursor all = nextCursor(list, null);
        // the user turns off multis and inactive caches, then applies
        list.findViewById(R.id.chk_multi).performClick();
        list.findViewById(R.id.chk_inactive).performClick();
        // With multis and inactive caches off, GCFFFF (type M) and the archived GC2B drop out.
        list.findViewById(R.id.btnApply).performClick();

        assertEquals("[26 GC1A 0 0, 65537 GCG001 111 0]", rows(nextCursor(list, all)).toString());
    }

    @Test
    public void aLongPressSelectsAndDeleteRemovesTheSelectedCaches() throws Exception {
        // visible() lays out the list's rows, which the touch events and getChildAt need.
        CacheListActivity list = Robolectric.buildActivity(CacheListActivity.class,
                new Intent().putExtra("com.evrevia.extra.database", DB)).setup().visible().get();
        Cursor all = nextCursor(list, null);
        ListView view = list.getListView();
        ShadowLooper.idleMainLooper();
        // the user holds the first row, then taps the third
        long t = SystemClock.uptimeMillis();
        // A press at 10,10 lands on the first row, GC1A. Advancing the looper's clock one second
        // while it is held turns it into a long press, which starts the selection mode.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Position 2 in distance order is GCFFFF, so GC1A and GCFFFF are selected.
        view.performItemClick(view.getChildAt(2), 2, view.getItemIdAtPosition(2));
        // The selection mode is read by reflection from the ListView's own field.
        ActionMode mode = ReflectionHelpers.getField(view, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.item_delete_cache, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // the deletion reads the selection off the main thread, before the closing dialog ends it
        for (int n = 4, i = 0; n > 2 && i < 500; i++, Thread.sleep(20)) {
            // Queries the provider directly until two caches remain, at most 500 times 20 ms
            // apart.
            Cursor c = MainApplication.getAppContentResolver().query(GCDContentProvider.buildCacheUri(DB), new String[] { "Code" }, null, null, null);
            n = c.getCount();
            c.close();
        }

        // GC2B and GCG001 are left, and the list reloads to show them.
        assertEquals("[43 GC2B 56 0, 65537 GCG001 111 0]", rows(nextCursor(list, all)).toString());
    }
}
