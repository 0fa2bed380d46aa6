/*
 * Opens four screens with the intents they read and checks what each one stores or returns after
 * talking to ServicesServer: an imported geo tour, the checker's result extra, an imported
 * Project-GC list and an inserted calendar event. Every test waits with SignedIn.await, because
 * the screens finish their work off the test thread. setUp registers GCDContentProvider before
 * each test, so the Device.rows queries reach the cache databases. The nested Calendar provider
 * answers the calendar test's queries and keeps the rows inserted into it.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.Device;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.SignedIn;
import com.evrevia.api.SessionPrefs;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.net.HttpRequest;
import com.evrevia.pgc.PgcApiClient;
import com.evrevia.pgc.VGpsList;
import com.evrevia.ui.EditLocationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ServicesServer;

/**
 * The other-version screens' services through the replacement, each screen opened with the intent
 * its code reads: geo tours, the final-coordinates checker, Project-GC's virtual GPS lists after
 * its sign-in, and the calendar's time zone of the event's place.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensOnlineTest {

    @Before
    public void setUp() {
        // Registers the app's provider under its authority; without it the cache database queries
        // and raw inserts below would not resolve.
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        Device.granted();
    }

    @Test
    public void toursListAndOneImportsItsCachesAfterATokenExchange() throws Exception {
        ServicesServer s = SignedIn.as("tester");
        GcApiV1Client.loadAccessToken(); // the stored tokens, as at the app's start
        s.state.tokens.remove(SessionPrefs.getAccessToken()); // expired: the client exchanges its refresh token
        // Deleting the tour's database first means the three rows counted later can only come from
        // this import.
        CacheStore.deleteDatabase("Zurich Lake Tour");
        // visible() attaches the activity's window so the RecyclerView lays out rows;
        // findViewHolderForAdapterPosition gives null for positions that have not been laid out.
        GeoToursActivity a = Robolectric.buildActivity(GeoToursActivity.class).setup().visible().get();
        SignedIn.await(() -> a.recyclerView.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder tour = a.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("Zurich Lake Tour", ((TextView) tour.itemView.findViewById(R.id.title)).getText().toString());
        tour.itemView.performClick();
        // Device.rows joins a row's columns with a space, so the expected strings read as code,
        // then name, ordered by code.
        SignedIn.await(() -> Device.rows("Zurich Lake Tour", "SELECT Code FROM Caches").size() == 3);
        assertEquals(Arrays.asList("GC1ABC Bridge Cache", "GC2DEF Old Town Multi", "GC3ACE Riddle of the Lake"),
                Device.rows("Zurich Lake Tour", "SELECT Code, Name FROM Caches ORDER BY Code"));
        // One request to /token: the refresh exchange happened once, even though loading the tours
        // and importing them both needed a token.
        assertEquals(1, s.received("oauth.geocaching.com", "/token").size());
    }

    @Test
    public void checkerTellsAWrongFinalAndClosesOnTheRightOne() throws Exception {
        SignedIn.as("tester");
        GcApiV1Client.loadAccessToken();
        Location start = new Location("gps");
        start.setLatitude(47.4);
        start.setLongitude(8.6);
        // The checker reads the cache code and a starting Location from these two extras.
        RunCheckerActivity a = Robolectric.buildActivity(RunCheckerActivity.class, new Intent()
                .putExtra("com.evrevia.extra.gccode", "GC1ABC").putExtra("com.evrevia.extra.location", start)).setup().get();
        a.doEditLocation(null);
        // The coordinate editor is the first child of the ScrollView that serves as the location
        // picker dialog's custom view.
        EditLocationView coords = (EditLocationView) ((ScrollView) a.locationPicker.dialog.getCustomView()).getChildAt(0);
        coords.setLatLon("N 47 22.300 / E 008 32.400");
        // After this onKey call the activity sets a result, which is how the typed coordinates
        // reach the checker in this test.
        coords.onKey(-3, null);
        SignedIn.await(() -> shadowOf(a).getResultIntent() != null);
        // The default of true makes a missing extra fail the check, so false must really have been
        // sent for the wrong final.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("com.evrevia.extra.checker_result", true));
        // This differs from the first try only in the latitude minutes, 22.200 instead of 22.300;
        // this one is accepted.
        coords.setLatLon("N 47 22.200 / E 008 32.400");
        coords.onKey(-3, null);
        // The right answer also finishes the activity, while the wrong one left it open.
        SignedIn.await(a::isFinishing);
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("com.evrevia.extra.checker_result", false));
    }

    @Test
    public void pgcSignInThenAListImportsItsCaches() throws Exception {
        ServicesServer.start();
        // With no Project-GC token stored, opening the lists screen shows a sign-in prompt.
        PgcApiClient.clearPgcToken();
        // The import writes to a database named "VGPS - " plus the list name, so removing it first
        // keeps the later row count for this run only.
        CacheStore.deleteDatabase("VGPS - Weekend");
        ActivityController<PgcVGpsListsActivity> lists = Robolectric.buildActivity(PgcVGpsListsActivity.class).setup();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Pressing the prompt's positive button started Oauth2PGCActivity; the test builds it from
        // that recorded intent.
        Oauth2PGCActivity signIn = Robolectric.buildActivity(Oauth2PGCActivity.class, shadowOf(lists.get()).getNextStartedActivity()).setup().get();
        WebView web = signIn.findViewById(R.id.webView);
        // the user signs in on the page; the WebView goes where the sign-in leads
        String page = HttpRequest.defaultClient().newCall(new okhttp3.Request.Builder()
                .url(shadowOf(web).getLastLoadedUrl() + "?username=tester&password=secret").build()).execute().request().url().toString();
        // OkHttp follows redirects, so the URL of the last request is where the sign-in leads;
        // passing it to onPageStarted is what makes the sign-in screen finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        assertTrue(signIn.isFinishing());
        // The lists screen is paused and resumed, as when coming back from the sign-in screen; the
        // list fills only after that.
        lists.pause().resume();

        ListView list = lists.get().getListView();
        SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Weekend", ((VGpsList) list.getAdapter().getItem(0)).getName());
        // Clicking the one list opens a confirmation dialog; its positive button starts the import
        // of that list's caches.
        lists.get().onListItemClick(list, null, 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        SignedIn.await(() -> Device.rows("VGPS - Weekend", "SELECT Code FROM Caches").size() == 2);
        assertEquals(Arrays.asList("GC1ABC", "GC4BED"), Device.rows("VGPS - Weekend", "SELECT Code FROM Caches ORDER BY Code"));
    }

    /** The device's calendar: one calendar, and the rows the app inserts. */
    public static class Calendar extends ContentProvider {
        /**
         * Static, so the test can read the inserted rows without holding the provider instance;
         * the rows pile up for as long as the class stays loaded.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and selection and always returns one row. Its four values go by
         * position, so they line up with the first four columns the caller projects.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {1L, "Home", 0xFF3366CC, "tester@example.org"});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The new row's id is the count so far, so the first insert returns the URI with /1
            // appended.
            return ContentUris.withAppendedId(uri, inserted.size());
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void calendarEventTakesThePlacesTimeZone() throws Exception {
        ServicesServer s = ServicesServer.start();
        // Registering under CalendarContract.AUTHORITY routes the app's calendar queries and
        // inserts to the Calendar provider above.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        // Grants both calendar permissions up front, since the screen reads the calendar list and
        // then writes an event.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CacheStore.deleteDatabase("events");
        // Puts one event cache, type 'E', at 47.37, 8.54 into the "events" database through a raw
        // SQL URI; the screen looks it up by the code and database passed as extras.
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri("events",
                "INSERT INTO Caches (Code, Name, CacheType, Latitude, Longitude, Found, Archived) VALUES ('GC8EVT', 'Lake Picnic', 'E', 47.37, 8.54, 0, 0)"), null);
        CalendarSelectorActivity a = Robolectric.buildActivity(CalendarSelectorActivity.class, new Intent()
                .putExtra("com.evrevia.extra.database", "events").putExtra("com.evrevia.extra.gccode", "GC8EVT")).setup().get();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing the first calendar in the picker starts writing the event.
        picker.onItemClick(picker.getListView(), picker.getListView().getAdapter().getView(0, null, picker.getListView()), 0, 0);
        SignedIn.await(() -> !Calendar.inserted.isEmpty());
        assertEquals("Lake Picnic", Calendar.inserted.get(0).getAsString(CalendarContract.Events.TITLE));
        // The time zone is the one for the cache's place, asked of one /timezoneJSON request, not
        // the device's own zone.
        assertEquals("Etc/GMT-1", Calendar.inserted.get(0).getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(1, s.received("api.geonames.org", "/timezoneJSON").size());
    }
}
