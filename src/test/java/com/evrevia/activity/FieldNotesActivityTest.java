/*
 * Saves draft logs through FieldNoteStore, calls FieldNotesActivity's share action, then reads
 * back the CSV file it leaves in the cache directory. The tests check note order, quoting, the UTC
 * time, line endings and the shared URI's authority. A third test checks that a notes database
 * whose stored version is set to six still returns its notes after being reopened. setUp registers
 * the content provider and deletes every field note, so each test sees only the notes it saves.
 * Expected times come from utc(), which reads the JVM's default zone, so the assertions follow
 * whatever zone the tests run in.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evrevia.Device;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.contentprovider.fieldnotes.FieldNotesDatabase;
import com.evrevia.geocache.DraftLog;
import com.evrevia.logtype.LogType;
import com.evrevia.util.StorageDirs;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sharing writes the field notes as CSV: one CRLF-ended line per note, oldest first, with code,
 * UTC date, log type and the quoted comment whose line breaks become LF, shared through the
 * field-note FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldNotesActivityTest {

    @Before
    public void setUp() {
        // The provider must be registered under this authority before the resolver can route
        // fieldNotesUri to it; the delete with no selection then removes every note.
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        RuntimeEnvironment.getApplication().getContentResolver().delete(GCDContentProvider.fieldNotesUri, null, null);
    }

    @Test
    public void sharedNotesAreOneCsvLineEachOldestFirst() throws Exception {
        // GC2B is saved first but dated a day later. The expected CSV puts GC2A first, which shows
        // the order follows the note's date, not the order of saving.
        FieldNoteStore.saveDraftLog(draft("GC2B", LogType.DIDNT_FIND_IT, "03/15/2024", "18:05", "No luck"));
        // The CRLF inside this comment is expected back as a lone LF inside the quotes, while each
        // record still ends in CRLF.
        FieldNoteStore.saveDraftLog(draft("GC2A", LogType.FOUND_IT, "03/14/2024", "09:30", "Line one\r\nLine two"));
        FieldNotesActivity activity = Robolectric.buildActivity(FieldNotesActivity.class).setup().get();

        // Called directly with null rather than through a click on a view.
        activity.doShare(null);

        String csv = new String(Files.readAllBytes(StorageDirs.getCacheFile("geocache_visits.txt").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("GC2A," + utc("2024-03-14 09:30") + ",Found it,\"Line one\nLine two\"\r\n"
                + "GC2B," + utc("2024-03-15 18:05") + ",Didn't find it,\"No luck\"\r\n", csv);
        // The started activity carries the share intent in EXTRA_INTENT; its EXTRA_STREAM is the
        // URI of the written file.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evrevia.fieldnoteprovider", shared.getAuthority());
    }

    @Test
    public void aQuoteInACommentIsDoubledAndANoteWithoutTextSharesEmpty() throws Exception {
        // The embedded quotes must come out doubled, so Said "hi" is written as "Said ""hi""".
        FieldNoteStore.saveDraftLog(draft("GC2A", LogType.FOUND_IT, "03/14/2024", "09:30", "Said \"hi\""));
        // A note with null text must give an empty quoted field, not the word null or a missing
        // column.
        FieldNoteStore.saveDraftLog(draft("GC2B", LogType.FOUND_IT, "03/15/2024", "18:05", null));
        Robolectric.buildActivity(FieldNotesActivity.class).setup().get().doShare(null);

        String csv = new String(Files.readAllBytes(StorageDirs.getCacheFile("geocache_visits.txt").toPath()),
                StandardCharsets.UTF_8);
        assertEquals("GC2A," + utc("2024-03-14 09:30") + ",Found it,\"Said \"\"hi\"\"\"\r\n"
                + "GC2B," + utc("2024-03-15 18:05") + ",Found it,\"\"\r\n", csv);
    }

    @Test
    public void aNotesDatabaseCreatedAtVersionSixKeepsItsNotesThroughTheUpgrade() {
        // Clearing the cached singleton makes getInstance build a helper for this test's
        // application.
        ReflectionHelpers.setStaticField(FieldNotesDatabase.class, "instance", null); // kept from a former test's app
        FieldNoteStore.saveDraftLog(draft("GC2A", LogType.FOUND_IT, "03/14/2024", "09:30", "Kept"));
        // Lowering user_version to 6 makes the next open see an older schema, so the upgrade from
        // version six runs on the saved note.
        FieldNotesDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("PRAGMA user_version = 6");
        FieldNotesDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // After the close, dropping the instance again forces the provider's query below to open a
        // new helper, and that open triggers the upgrade.
        ReflectionHelpers.setStaticField(FieldNotesDatabase.class, "instance", null);

        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(GCDContentProvider.fieldNotesUri,
                new String[]{"Comment"}, null, null, null);
        // Only the Comment column is asked for, so one row holding the saved text shows the note
        // outlived the upgrade.
        assertEquals("[Kept]", Device.rows(c).toString());
    }

    /**
     * Fills only the fields the share reads, with the date as MM/dd/yyyy and the time as HH:mm;
     * the cache name is made from the code.
     */
    private static DraftLog draft(String code, LogType type, String date, String time, String text) {
        DraftLog draft = new DraftLog();
        draft.cacheCode = code;
        draft.cacheName = "Cache " + code;
        draft.logType = type;
        draft.date = date;
        draft.time = time;
        draft.logText = text;
        return draft;
    }

    /** A local date and time as the CSV writes it, in UTC to the minute. */
    private static String utc(String local) throws Exception {
        // Parses in the default zone and formats in UTC. In a zone one hour ahead of UTC, a local
        // 09:30 comes out as 08:30Z on the same day.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(local));
    }
}
