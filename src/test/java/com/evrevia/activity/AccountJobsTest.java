/*
 * Runs the account screens under Robolectric against the server that SignedIn.as returns. Each
 * test edits s.state before opening a screen and reads it afterwards, or counts requests with
 * s.received, to check what the app sent. setUp registers the content provider, calls
 * Device.granted and signs in as "tester", so every test starts signed in. The dialog, pick and
 * enter helpers drive the latest MaterialDialog. The started and runService helpers take the next
 * activity or service a screen started. Work the screens start finishes later, so results are
 * awaited with SignedIn.await rather than asserted at once.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.Device;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.SignedIn;
import com.evrevia.activity.actions.ImportFileActivity;
import com.evrevia.api.SessionPrefs;
import com.evrevia.api.live.SearchCodesExcludingUsers;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.util.AuthUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Call;
import stubserver.ServicesServer;
import stubserver.State;

/**
 * The account's online jobs through the replacement, each from its screen: log drafts synced into
 * the field notes, the user's trackables, a pocket query's download and import, bookmark lists,
 * another user's profile and a message to them, and the premium-only entries.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set fresh by setUp for each test; tests change its state directly and read back what the app
     * did to it.
     */
    private ServicesServer s;

    @Before
    public void setUp() throws Exception {
        // Registering the provider under this authority lets fieldNotesUri and the raw URIs
        // resolve through the app's content resolver; queries and inserts in the tests depend on
        // it.
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        Device.granted();
        s = SignedIn.as("tester");
    }

    /** The test's own call: the server makes the user premium, and the app refreshes the membership. */
    private void premium(Activity screen) throws Exception {
        // Changing the user on the server is not seen by the app until refreshMembership fetches
        // it; the await then waits until SessionPrefs reports the session authorized again.
        s.state.user("tester").memberTypeId = 3;
        AuthUtils.refreshMembership(screen);
        SignedIn.await(SessionPrefs::isAuthorized);
    }

    private static MaterialDialog dialog() {
        // Pending main-thread work runs first, so a dialog the last action posted already exists
        // when the latest dialog is read.
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int item) {
        // getChildAt returns only rows that are laid out, so item must be the index of a row the
        // dialog is showing.
        ListView items = dialog().getListView();
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /**
     * The dialog's custom view must be an EditText or the cast fails; the text is set before the
     * positive button is pressed, so the button's handler reads it.
     */
    private static void enter(String text) {
        ((EditText) dialog().getCustomView()).setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static Intent started(Activity screen) throws Exception {
        // Waiting uses peek so the intent is not consumed; getNext then removes it, so successive
        // calls return the started activities in order.
        SignedIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Runs the service a screen started, as the system would. */
    @SuppressWarnings("unchecked")
    private static void runService(Activity screen) throws Exception {
        // The shadow only records startService, so the service named in the intent's component is
        // built and given onCreate and onStartCommand here, with start id 1.
        SignedIn.await(() -> shadowOf(screen).peekNextStartedService() != null);
        Intent i = shadowOf(screen).getNextStartedService();
        Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
    }

    /**
     * All field notes with six columns, joined into one string that the test compares whole.
     */
    private static String notes() {
        return Device.rows(MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri,
                new String[]{"Code", "Name", "Type", "Date", "Submitted", "Comment"}, null, null, null)).toString();
    }

    @Test
    public void logDraftsBecomeSubmittedFieldNotes() throws Exception {
        // Emptied first so the comparison below sees only the rows the sync writes.
        MainApplication.getAppContentResolver().delete(GCDContentProvider.fieldNotesUri, null, null);
        FieldNotesActivity notes = Robolectric.buildActivity(FieldNotesActivity.class).setup().get();
        notes.doOnlineSync(null);
        // The row's Submitted column reads 1, so the synced draft is stored as already submitted.
        SignedIn.await(() -> notes().equals("[GC1ABC Bridge Cache Found it 2021-05-01 10:00:00 1 Found it with my kids.]"));
        assertEquals(2, s.received("www.geocaching.com", "/api/proxy/web/v1/LogDrafts").size());
    }

    @Test
    public void trackablesRefreshInPagesAndAreFoundAndLogged() throws Exception {
        // 29 trackables held by tester; the list waits for 31, which is these plus 2 from the
        // server's starting state.
        for (int i = 0; i < 29; i++) {
            State.Trackable t = new State.Trackable();
            t.code = "TB9" + i;
            t.trackingNumber = "BUG" + i;
            t.owner = "Bob";
            t.holder = "tester";
            s.state.trackables.add(t);
        }
        TrackablesActivity tbs = Robolectric.buildActivity(TrackablesActivity.class).setup().get();
        SignedIn.await(() -> tbs.getListAdapter().getCount() == 31);
        // Two GetUsersTrackables requests show the list was fetched in more than one page.
        assertEquals(2, s.received("api.groundspeak.com", "GetUsersTrackables").size());

        // a tracking number, a code, and a code nobody has
        for (String code : new String[]{"XYZ789", "TB2BBB"}) {
            // Both the tracking number and the code must open the details of the same coin, read
            // from the started intent's extra.
            tbs.doSearchTb(null);
            enter(code);
            assertTrue(started(tbs).getStringExtra("com.evrevia.extra.trackable_code").contains("Globe Coin"));
        }
        tbs.doSearchTb(null);
        enter("TB0NONE");
        // An unknown code starts no screen and gives only this toast.
        SignedIn.await(() -> "Could not find the trackable TB0NONE".equals(ShadowToast.getTextOfLatestToast()));

        tbs.doLogTB(null);
        pick(1); // Discovered It
        // The log screen is built from the intent that choosing a log type started.
        CreateTBLogActivity log = Robolectric.buildActivity(CreateTBLogActivity.class, started(tbs)).setup().get();
        ((EditText) log.findViewById(R.id.txt_tbcode)).setText("xyz789");
        // The tracking number is typed in lower case, yet the log lands on TB2BBB, whose tracking
        // number matched as XYZ789 above.
        log.findViewById(R.id.btn_send).performClick();
        // The list is held by reference, so the await sees it grow when the server records the
        // log.
        List<State.Log> logs = s.state.trackable("TB2BBB").logs;
        SignedIn.await(() -> logs.size() == 1);
        assertEquals("tester Discovered It", logs.get(0).finder + " " + logs.get(0).type);
    }

    @Test
    public void aPocketQueryIsDownloadedAndImportedIntoANewDatabase() throws Exception {
        PocketQueryActivity pq = Robolectric.buildActivity(PocketQueryActivity.class).setup().get();
        // The adapter is set only once the list of pocket queries has arrived.
        SignedIn.await(() -> pq.getListAdapter() != null);
        ListView list = pq.getListView();
        // Lays out the list so getChildAt(0) returns the first row's view.
        ShadowLooper.idleMainLooper();
        assertEquals("Old town", ((TextView) list.getChildAt(0).findViewById(R.id.txt_filename)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Confirming the download starts ImportFileActivity, read from the next started intent.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        ImportFileActivity file = Robolectric.buildActivity(ImportFileActivity.class, started(pq)).setup().get();
        runService(file); // unzips
        // Once unzipping ends, a dialog asks where to import.
        SignedIn.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        pick(0); // a new database
        enter("pq_import");
        runService(file); // imports the GPX
        assertEquals(CacheListActivity.class.getName(), started(file).getComponent().getClassName());
        // Only GC2DEF is imported with Found 1.
        assertEquals(Arrays.asList("GC1ABC 0", "GC2DEF 1", "GC3ACE 0"), Device.rows("pq_import", "SELECT Code, Found FROM Caches ORDER BY Code"));
        assertEquals("[2]", Device.rows("pq_import", "SELECT COUNT(*) FROM Waypoints").toString());
    }

    @Test
    public void selectedCachesGoIntoABookmarkListAndAListIsImported() throws Exception {
        // The local database holds GC2DEF before the list opens; the cache is written through a
        // raw SQL insert.
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri("bm_test",
                "INSERT INTO Caches (Code, Name, CacheType, Latitude, Longitude) VALUES ('GC2DEF', 'Two', 'M', '47.4', '8.6')"), null);
        CacheListActivity caches = Robolectric.buildActivity(CacheListActivity.class,
                new Intent().putExtra("com.evrevia.extra.database", "bm_test")).setup().get();
        premium(caches);
        SignedIn.await(() -> caches.getListView().getCount() == 1);
        caches.getListView().setItemChecked(0, true);
        // The list keeps its contextual action mode in the private field mChoiceActionMode;
        // reflection reaches its menu, which checking a row opened.
        ActionMode selection = ReflectionHelpers.getField(caches.getListView(), "mChoiceActionMode");
        selection.getMenu().performIdentifierAction(R.id.item_add_to_bm, 0);
        SignedIn.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        pick(0); // Lake tour
        SignedIn.await(() -> caches.getString(R.string.cache_added_to_bm).equals(ShadowToast.getTextOfLatestToast()));
        // The list already held GC1ABC and GC3ACE; the selected GC2DEF is appended at the end.
        assertEquals("[GC1ABC, GC3ACE, GC2DEF]", s.state.bookmarkLists.get(0).codes.toString());

        // the list grows past one batch of the import (50 codes)
        for (int i = 0; i < 60; i++) {
            // A JSON round trip copies GC1ABC, so changing the copy's code leaves the original
            // untouched.
            State.Cache g = Call.GSON.fromJson(Call.GSON.toJson(s.state.cache("GC1ABC")), State.Cache.class);
            // Codes run from 0x2000 to 0x2000 + 59, for example GC2000 up to GC203B.
            g.code = "GC" + Integer.toHexString(0x2000 + i).toUpperCase();
            s.state.caches.add(g);
            s.state.bookmarkLists.get(0).codes.add(g.code);
        }
        // Dropping the database lets the row counts below come from this import alone.
        CacheStore.deleteDatabase("sqlite_internal_live");
        BMListsActivity lists = Robolectric.buildActivity(BMListsActivity.class).setup().get();
        SignedIn.await(() -> lists.getListAdapter() != null);
        // The list now holds the 3 earlier codes plus the 60 added: 63.
        assertEquals("Lake tour (63)", lists.getListAdapter().getItem(0).toString());
        // A null view is enough, as only the position reaches the click handler.
        lists.getListView().performItemClick(null, 0, 0);
        assertEquals(CacheListActivity.class.getName(), started(lists).getComponent().getClassName());
        // all but the cache the user found
        assertEquals("[62 0]", Device.rows("sqlite_internal_live", "SELECT COUNT(*), SUM(Code = 'GC2DEF') FROM Caches").toString());
        assertEquals(6000, SearchCodesExcludingUsers.cachesLeft);
    }

    @Test
    public void anotherUsersProfileShowsAndTakesAMessage() throws Exception {
        // Opens the profile of the user with id 42.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("com.evrevia.extra.userid", 42L)).setup().get();
        TextView name = profile.findViewById(R.id.username);
        SignedIn.await(() -> "Alice".equals(name.getText().toString()));
        assertEquals("Premium 2", ((TextView) profile.findViewById(R.id.membertype)).getText() + " "
                + ((TextView) profile.findViewById(R.id.findcount)).getText());
        // the rows of the caches (found and hidden, by type), trackables (owned) and souvenirs pages
        int[] rows = new int[3];
        // Pages 1 to 3 fill rows[0] to rows[2]; page 0 is not counted.
        for (int page = 1; page <= 3; page++) {
            Fragment f = ((FragmentPagerAdapter) profile.pager.getAdapter()).getItem(page);
            rows[page - 1] = ((RecyclerView) f.getView().findViewById(android.R.id.list)).getAdapter().getItemCount();
        }
        assertEquals("[6, 2, 1]", Arrays.toString(rows));

        ((EditText) profile.findViewById(R.id.message)).setText("Thanks for the coin");
        profile.findViewById(R.id.btn_send).performClick();
        // Sending finishes the screen, so waiting for that waits for the send.
        SignedIn.await(profile::isFinishing);
        assertEquals(profile.getString(R.string.message_has_been_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(s.state.user("Alice").inbox.get(0).startsWith("tester: Thanks for the coin"));
        List<String> sent = new ArrayList<>();
        // Collects the methods of every request to the message page, in the order received: a GET
        // before the POST.
        for (Call c : s.received("www.geocaching.com", "/email/")) sent.add(c.method);
        assertEquals("[GET, POST]", sent.toString());
    }

    @Test
    public void aProfileScreenMadeAgainAfterTheProcessDiedAsksForTheSameUser() throws Exception {
        // The same intent serves both screens, so the recreated one has the same user id extra and
        // the saved state.
        Intent intent = new Intent().putExtra("com.evrevia.extra.userid", 42L);
        ActivityController<UserProfileActivity> first = Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
        TextView shown = first.get().findViewById(R.id.username);
        SignedIn.await(() -> "Alice".equals(shown.getText().toString()));
        Bundle saved = new Bundle();
        // The saved bundle stands for the state the system keeps when the process dies;
        // setup(saved) restores the second screen from it.
        first.saveInstanceState(saved);
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class, intent).setup(saved).get();
        TextView name = again.findViewById(R.id.username);
        // The wait also ends if the screen finishes, so a screen that gives up fails the assertion
        // below rather than running out the wait.
        SignedIn.await(() -> "Alice".equals(name.getText().toString()) || again.isFinishing());
        assertEquals("Alice", name.getText().toString());
    }

    @Test
    public void premiumEntriesOpenOnlyAfterTheMembershipRefreshFindsPremium() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.doImport(null);
        // Before the refresh the import dialog offers three entries.
        assertEquals(3, dialog().getListView().getCount()); // file browser, dropbox, labs
        dashboard.doSearch(null);
        TextView search = (TextView) ((ViewGroup) dashboard.findViewById(R.id.searchbox)).getChildAt(0);
        search.setText("Bridge");
        // Sends the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(dashboard.getString(R.string.need_to_be_signed_in_as_premium), ShadowToast.getTextOfLatestToast());

        // After the refresh the import dialog starts with the pocket queries and bookmark lists
        // entries.
        premium(dashboard);
        dashboard.doImport(null);
        ListView items = dialog().getListView();
        assertEquals(dashboard.getString(R.string.pocket_queries) + ", " + dashboard.getString(R.string.bookmark_lists),
                items.getAdapter().getItem(0) + ", " + items.getAdapter().getItem(1));
    }
}
