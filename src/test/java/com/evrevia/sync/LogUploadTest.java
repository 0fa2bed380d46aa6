/*
 * Writes logs on the log screen and in the quick log dialog and checks what FieldnoteUploader
 * sends and stores. setUp signs in, empties the field notes and reloads the uploader's pending
 * set, so no note from an earlier test is sent again. store writes a cache row straight into the
 * upload_test database, logScreen opens CreateLogActivity on it with text typed and an 8×8 image
 * queued, and query reads a code's Submitted flags. Uploads run on the uploader's worker thread,
 * so tests wait on server state or the uploader's flags with SignedIn.await before asserting.
 */
package com.evrevia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.Device;
import com.evrevia.SignedIn;
import com.evrevia.activity.AddImagesActivity;
import com.evrevia.activity.CreateLogActivity;
import com.evrevia.activity.FieldNotesActivity;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheDatabase;
import com.evrevia.enums.CacheType;
import com.evrevia.gcapi_fieldnotes.CacheImageLogThreadableObject;
import com.evrevia.geocache.Attachment;
import com.evrevia.util.IntentHelper;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ServicesServer;
import stubserver.State;

/**
 * Logs and field notes written on the log screen or in the quick log dialog, uploaded by the
 * field note worker to the replacement: a log with its image and the trackables dropped or
 * visited, a benchmark's log through the website's pages, and a note the server refuses, which
 * stays pending until the field notes screen sends it again.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private static final String DB = "upload_test";
    private ServicesServer s;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        s = SignedIn.as("tester");
        RuntimeEnvironment.getApplication().getContentResolver().delete(GCDContentProvider.fieldNotesUri, null, null);
        FieldnoteUploader.reloadPending(); // none left by an earlier test
    }

    private static void store(String code, String type) {
        ContentValues cache = new ContentValues();
        cache.put("Code", code);
        cache.put("Name", "Cache " + code);
        cache.put("CacheType", type);
        cache.put("PlacedBy", "Bob");
        // Written with CacheDatabase rather than through the provider, straight into the test
        // database.
        CacheDatabase.getInstance(RuntimeEnvironment.getApplication(), DB).getWritableDatabase().insert("Caches", null, cache);
    }

    /** The log screen of a stored cache, its text typed and an image attached. */
    private static CreateLogActivity logScreen(String code, String type, String text) {
        store(code, type);
        CreateLogActivity a = Robolectric.buildActivity(CreateLogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreateLogActivity.class).putExtra("com.evrevia.extra.database", DB).putExtra("com.evrevia.extra.gccode", code)).setup().get();
        ((EditText) a.findViewById(R.id.message)).setText(text);
        Attachment image = new Attachment();
        image.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.caption = "Logbook";
        // The image goes in through the static pendingImages list rather than through the
        // add-images screen.
        AddImagesActivity.pendingImages.add(image);
        return a;
    }

    private static List<String> query(String code) {
        // Returns one Submitted value per note of the code: "[1]" is a sent note, "[0]" a pending
        // one.
        return Device.rows(RuntimeEnvironment.getApplication().getContentResolver().query(GCDContentProvider.fieldNotesUri,
                new String[]{"Submitted"}, "Code = ?", new String[]{code}, null));
    }

    @Test
    public void aLogIsPublishedWithItsImageAndMovesTheTrackables() throws Exception {
        CreateLogActivity a = logScreen("GC1ABC", "T", "TFTC");
        // Checking this sends the note as a published log.
        a.findViewById(R.id.chkSubmitAsLog).performClick();
        a.findViewById(R.id.btn_addTBs).performClick();
        // Answers the trackable picker that btn_addTBs started: HKB456 visited and ABC123 dropped.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.evrevia.extra.tbs_dipped", new ArrayList<>(Arrays.asList("HKB456")))
                .putExtra("com.evrevia.extra.tbs_dropped", new ArrayList<>(Arrays.asList("ABC123"))));
        a.findViewById(R.id.btn_send).performClick();

        // TB1AAA and TB3CCC are the server's trackables behind those two numbers, as the
        // assertions below confirm.
        State.Trackable dropped = s.state.trackable("TB1AAA"), visited = s.state.trackable("TB3CCC");
        SignedIn.await(() -> dropped.cacheCode != null && visited.logs.size() == 1);
        // Index 1, because the cache's log list already held one entry before this log.
        State.Log log = s.state.cache("GC1ABC").logs.get(1);
        assertEquals("tester Found it 1", log.finder + " " + log.type + " " + log.images.size());
        // The typed text is followed by two CRLFs and the closing line.
        assertEquals("TFTC\r\n\r\nThanks for the cache!", log.text);
        assertTrue(log.images.get(0).startsWith("data:image/jpeg;base64,"));
        assertTrue(s.state.user("tester").found.contains("GC1ABC"));
        // A dropped trackable gets the cache as its place and no holder.
        assertEquals("GC1ABC null", dropped.cacheCode + " " + dropped.holder);
        assertEquals("tester Visited GC1ABC", visited.holder + " " + visited.logs.get(0).type + " " + visited.logs.get(0).code);
        assertEquals("[1]", query("GC1ABC").toString());
    }

    @Test
    public void aBenchmarkLogAndItsImageGoThroughTheWebsitesPages() throws Exception {
        // The benchmark is added to the server's caches, so the log can land on it.
        State.Cache mark = new State.Cache();
        mark.code = "KU1234";
        s.state.caches.add(mark);
        logScreen("KU1234", "G", "Disk in place").findViewById(R.id.btn_send).performClick();

        // Waits for both the server's log and the local note being marked sent.
        SignedIn.await(() -> mark.logs.size() == 1 && query("KU1234").toString().equals("[1]"));
        assertEquals("tester Found it Disk in place", mark.logs.get(0).finder + " " + mark.logs.get(0).type + " " + mark.logs.get(0).text);
        assertEquals("[1]", query("KU1234").toString());
        // The website's upload page is requested twice.
        assertEquals(2, s.received("www.geocaching.com", "/mark/upload.aspx").size());
    }

    @Test
    public void aRefusedNoteStaysPendingUntilTheFieldNotesScreenSendsItAgain() throws Exception {
        store("GC9XYZ", "T");
        FieldNotesActivity notes = Robolectric.buildActivity(FieldNotesActivity.class).setup().get();
        // The quick log dialog opens over the field notes screen, whose snackbar shows the
        // outcome.
        IntentHelper.showLogDialog(notes, DB, "GC9XYZ", "Cache GC9XYZ", CacheType.T);
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Lays out the dialog's list so its first row exists to be clicked.
        ShadowLooper.idleMainLooper();
        items.performItemClick(items.getChildAt(0), 0, 0); // Found it

        // the pass and its worker thread have ended (a retry wakes a live worker rather than starting
        // one), and the screen's bar is showing (the last one may have been replaced or dismissed)
        SignedIn.await(() -> s.received("api.groundspeak.com", "CreateFieldNoteAndPublish").size() > 0 && !FieldnoteUploader.isUploading()
                && !ReflectionHelpers.<Thread>getStaticField(FieldnoteUploader.class, "worker").isAlive()
                && SnackbarManager.getCurrentSnackbar() != null && SnackbarManager.getCurrentSnackbar().getContext() == notes
                && SnackbarManager.getCurrentSnackbar().isShowing());
        // GC9XYZ is not among the server's caches, so the note is refused and kept unsent.
        assertEquals(notes.getString(R.string.error_submitting_logs), SnackbarManager.getCurrentSnackbar().getText().toString());
        assertEquals("[0]", query("GC9XYZ").toString());
        assertEquals(1, FieldnoteUploader.pendingCount());

        // the cache is published; the user retries from the field notes screen
        State.Cache g = new State.Cache();
        // Adding the cache to the server lets the retried note succeed.
        g.code = "GC9XYZ";
        s.state.caches.add(g);
        // Retry is the snackbar's action button.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick(); // Retry
        SignedIn.await(() -> query("GC9XYZ").toString().equals("[1]"));
        // Index 1: the server's draft list already held one entry before this note.
        State.Draft draft = s.state.drafts.get(1);
        assertEquals("tester GC9XYZ Found it", draft.owner + " " + draft.code + " " + draft.logType);
    }

    @Test
    public void anImageFileThatIsGoneIsNotSentToTheLog() {
        // A missing file makes execute return null.
        assertNull(new CacheImageLogThreadableObject("GL1ABC", "", "gone.jpg").execute());
    }

    @Test
    public void aNoteWithAnUnreadableDateStaysPendingAndThePassEnds() throws Exception {
        ContentValues note = new ContentValues();
        note.put("Code", "GC1ABC");
        note.put("Type", "Found it");
        // A date the uploader cannot read.
        note.put("Date", "yesterday");
        FieldnoteUploader.addLog(note);

        // The pass must end and its worker stop rather than keep retrying the note.
        SignedIn.await(() -> !FieldnoteUploader.isUploading()
                && !ReflectionHelpers.<Thread>getStaticField(FieldnoteUploader.class, "worker").isAlive());
        assertEquals(1, FieldnoteUploader.pendingCount());
    }
}
