/*
 * Runs the online searches against ServicesServer from a fixed location that setUp places where
 * the server's caches are. Results are read from sqlite_internal_live, which setUp empties first.
 * liveList opens the list in live mode, premium raises the member type and waits for the app to
 * see it, search types into the dashboard's search box, and toasted waits for a toast. Each test
 * changes the server's state where needed, starts one search and compares the cache codes stored.
 * The last test clears the server's tokens and checks that the sign-in screen reopens.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.appyvet.materialrangebar.RangeBar;
import com.evrevia.Device;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.SignedIn;
import com.evrevia.api.live.SearchGeocaches.SearchOptions;
import com.evrevia.cache.task.CacheRefreshTask;
import com.evrevia.cache.task.ImportUnfoundCachesTask;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.PreferenceMigrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Call;
import stubserver.ServicesServer;
import stubserver.State;

/**
 * The online searches through the services' replacement, signed in as tester (a basic member
 * unless a test makes them premium), near Zurich where the replacement's caches are: a code from
 * the dashboard, the list's search around here, the advanced search, a name, the owned caches
 * page after page, the unfound caches, and an expired token.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSearchTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        CacheStore.deleteDatabase("sqlite_internal_live"); // a former test's results
        Device.granted();
        Location here = new Location("gps");
        here.setLatitude(47.37);
        here.setLongitude(8.54);
        LocationService.lastLocation = here;
    }

    @After
    public void forgetLocation() {
        LocationService.lastLocation = null;
    }

    private static List<String> live() {
        // The codes of every cache the live searches stored, in code order.
        return Device.rows("sqlite_internal_live", "SELECT Code FROM Caches ORDER BY Code");
    }

    private static CacheListActivity liveList() {
        // The livedata extra opens the list on the live database rather than a local one.
        return Robolectric.buildActivity(CacheListActivity.class, new Intent().putExtra("com.evrevia.extra.livedata", true)).setup().get();
    }

    /** Makes the user premium; the dashboard's membership refresh tells the app. */
    private static DashboardActivity premium(ServicesServer s) throws Exception {
        // The dashboard built next refreshes the membership, and the await returns only once
        // AuthUtils reports premium.
        s.state.user("tester").memberTypeId = 3;
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SignedIn.await(AuthUtils::isPremium);
        return dash;
    }

    /** Types the term into the dashboard's search box and sends it. */
    private static void search(DashboardActivity dash, String term) {
        dash.doSearch(new RoboMenuItem(R.id.action_search));
        // The search field is the first child of the searchbox view that doSearch shows.
        AutoCompleteTextView field = (AutoCompleteTextView) ((ViewGroup) dash.findViewById(R.id.searchbox)).getChildAt(0);
        field.setText(term);
        // Sending the search action is what starts the lookup; setText alone does not.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void toasted(String text) throws Exception {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing on a null.
        SignedIn.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
    }

    @Test
    public void aCodeFromTheDashboardOpensItsCacheAndAnUnknownOneSaysSo() throws Exception {
        SignedIn.as("tester");
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        search(dash, "GC1ABC");
        SignedIn.await(() -> shadowOf(dash).peekNextStartedActivity() != null);
        Intent details = shadowOf(dash).getNextStartedActivity();
        assertEquals(CacheDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("GC1ABC", details.getStringExtra("com.evrevia.extra.gccode"));
        // Only the opened cache is stored, with its name.
        assertEquals("[GC1ABC Bridge Cache]", Device.rows("sqlite_internal_live", "SELECT Code, Name FROM Caches").toString());

        search(dash, "GC9ZZZ");
        // An unknown code starts no screen; the only result is an error toast naming the code.
        toasted(dash.getString(R.string.error_loading_cachinfo_X, "GC9ZZZ"));
    }

    @Test
    public void theListsSearchFindsWhatIsAroundHereNeitherFoundNorHiddenByTheUser() throws Exception {
        ServicesServer s = SignedIn.as("tester");
        // Making tester the owner of GC3ACE drops it from a search that leaves out the user's own
        // caches.
        s.state.cache("GC3ACE").owner = "tester";
        // A 5 km radius leaves out GC5CAB, which is 7 km away.
        PreferenceMigrator.getPrefs().edit().putInt(PrefKeys.gcapiSearchRadiusPref, 5).apply();
        liveList().doNormalSearch(null);
        toasted("OK");
        // GC2DEF found, GC3ACE the user's, GC4BED disabled, GC6FAB archived, GC5CAB 7 km away
        assertEquals("[GC1ABC]", live().toString());
    }

    @Test
    public void theAdvancedSearchKeepsTheChosenTypesSizesAndTerrain() throws Exception {
        SignedIn.as("tester");
        AdvancedCacheSearchActivity form = Robolectric.buildActivity(AdvancedCacheSearchActivity.class).setup().get();
        // Reset clears any choices a former search left, so only the clicks below decide the
        // result.
        form.findViewById(R.id.btnReset).performClick(); // not the form a former search left
        form.findViewById(R.id.chk_multi).performClick();
        form.findViewById(R.id.chk_size_small).performClick();
        ((RangeBar) form.findViewById(R.id.rangebar_terr)).setRangePinsByIndices(0, 3); // terrain 1 to 2.5
        form.findViewById(R.id.btnApply).performClick();
        CacheListActivity list = liveList();
        // The list starts the form for a result and then receives the form's own result intent, as
        // if the form had returned to it.
        list.startActivityForResult(new Intent(list, AdvancedCacheSearchActivity.class), 6);
        shadowOf(list).receiveResult(new Intent(list, AdvancedCacheSearchActivity.class), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        toasted("OK");
        // GC1ABC is small, GC2DEF a multi, GC5CAB's terrain 3; GC4BED disabled, GC6FAB archived
        assertEquals("[GC3ACE]", live().toString());
    }

    @Test
    public void aNameFromTheDashboardListsTheCachesCalledSo() throws Exception {
        DashboardActivity dash = premium(SignedIn.as("tester"));
        search(dash, "lake");
        SignedIn.await(() -> shadowOf(dash).peekNextStartedActivity() != null);
        assertTrue(shadowOf(dash).getNextStartedActivity().getBooleanExtra("com.evrevia.extra.livedata", false));
        // Only GC3ACE has "lake" in its name.
        assertEquals("[GC3ACE]", live().toString());
    }

    @Test
    public void theOwnedSearchOverTheMapsViewLoadsPageAfterPage() throws Exception {
        ServicesServer s = SignedIn.as("tester");
        for (int i = 0; i < 51; i++) {
            // A Gson round trip makes a separate copy of GC4BED, so changing the copy's code and
            // owner leaves the original unchanged.
            State.Cache c = Call.GSON.fromJson(Call.GSON.toJson(s.state.cache("GC4BED")), State.Cache.class);
            c.code = "GCT" + i;
            c.owner = "tester";
            s.state.caches.add(c);
        }
        // as the map asks for them, in its view
        new CacheRefreshTask(liveList()).executeWithCallback(null, new SearchOptions().setViewport(new double[] {47.3, 8.6, 47.4, 8.5})
                .setAvailable(false).setNotFoundByUsers(false).setNotHiddenByUsers(false).setHiddenByUsers(true));
        toasted("OK");
        assertEquals(51, live().size());
        // A single GetMoreGeocaches request shows the 51 caches arrived in more than one request.
        assertEquals(1, s.received("api.groundspeak.com", "GetMoreGeocaches").size());
    }

    @Test
    public void theUnfoundSearchListsThePocketQuerysCaches() throws Exception {
        ServicesServer s = SignedIn.as("tester");
        premium(s);
        s.state.cache("GC3ACE").owner = "tester";
        boolean[] done = {false};
        // The cast passes a null varargs array rather than an array holding one null; the callback
        // only marks the task as finished.
        new ImportUnfoundCachesTask(liveList()).executeWithCallback(result -> done[0] = true, (Object[]) null);
        SignedIn.await(() -> done[0]);
        // GC2DEF found, GC3ACE the user's, GC6FAB archived
        assertEquals("[GC1ABC, GC4BED, GC5CAB]", live().toString());
    }

    @Test
    public void anExpiredTokenReopensTheSignIn() throws Exception {
        ServicesServer s = SignedIn.as("tester");
        // With no tokens the server rejects the stored token, which is the expired-token case.
        s.state.tokens.clear();
        CacheListActivity list = liveList();
        list.doNormalSearch(null);
        SignedIn.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(list).getNextStartedActivity();
        assertEquals(AuthenticateGCActivity.class.getName(), signIn.getComponent().getClassName());
        // The extra tells the sign-in screen it opened because the token expired.
        assertTrue(signIn.getBooleanExtra("com.evrevia.extra.token_expired", false));
        toasted("StatusCode = 141");
    }
}
