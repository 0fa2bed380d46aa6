/*
 * Inserts one cache row per call straight through CacheDatabase, then opens the log screen on it;
 * setUp sets the signed-in user id to 42. The row's OwnerId decides ownership: 7 is someone else,
 * 42 is the user. offeredLogTypes reads the spinner's labels, and names builds the expected list
 * from the cache type's own log types followed by the owner extras in order. The second test
 * stands in for the message editor by feeding back its result and checks that the placeholders are
 * filled with the cache's fields, trimmed.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.evrevia.R;
import com.evrevia.api.SessionPrefs;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheDatabase;
import com.evrevia.enums.CacheType;
import com.evrevia.logtype.LogType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The log screen offers the log types of the cache's type, plus the maintenance types to the cache
 * owner, and fills the cache placeholders into the text the message editor returns.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateLogActivityTest {

    /**
     * The database is not dropped between calls, so each open uses its own cache code.
     */
    private static final String DB = "logtest";

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        // Compared against each cache's OwnerId to decide whether the owner extras are offered.
        SessionPrefs.setUserId(42);
    }

    @Test
    public void ownersAlsoGetTheMaintenanceTypesAndEventOwnersTheAnnouncement() {
        // Owner 7 is not the user, so only the type's own log types are offered.
        assertEquals(names(CacheType.T.getLogTypes()), offeredLogTypes(open("GC1A", "T", 7)));
        assertEquals(names(CacheType.T.getLogTypes(), LogType.ARCHIVE, LogType.TEMPORARILY_DISABLE_LISTING,
                LogType.ENABLE_LISTING, LogType.OWNER_MAINTENANCE), offeredLogTypes(open("GC1B", "T", 42)));
        // An event cache owned by the user also gets the announcement, after the four maintenance
        // types.
        assertEquals(names(CacheType.E.getLogTypes(), LogType.ARCHIVE, LogType.TEMPORARILY_DISABLE_LISTING,
                LogType.ENABLE_LISTING, LogType.OWNER_MAINTENANCE, LogType.ANNOUNCEMENT),
                offeredLogTypes(open("GC1C", "E", 42)));
    }

    @Test
    public void theEditedMessageGetsTheCachePlaceholdersFilledIn() {
        CreateLogActivity activity = open("GC1D", "T", 7);
        EditText message = (EditText) activity.findViewById(R.id.message);

        // Tapping the message field starts the editor for a result instead of editing in place.
        message.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditLogActivity.class.getName(), editor.getComponent().getClassName());
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("com.evrevia.extra.lognote", "TFTC #name by #owner (#code)"));

        // The padded " Old Mill " and "Miller " come out trimmed, giving "TFTC Old Mill by Miller
        // (GC1D)".
        assertEquals("TFTC Old Mill by Miller (GC1D)", message.getText().toString());
    }

    private static CreateLogActivity open(String code, String cacheType, long ownerId) {
        ContentValues cache = new ContentValues();
        cache.put("Code", code);
        cache.put("Name", " Old Mill ");
        cache.put("CacheType", cacheType);
        // OwnerId is stored as text.
        cache.put("OwnerId", Long.toString(ownerId));
        cache.put("PlacedBy", "Miller ");
        CacheDatabase.getInstance(RuntimeEnvironment.getApplication(), DB).getWritableDatabase()
                .insert("Caches", null, cache);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateLogActivity.class)
                .putExtra("com.evrevia.extra.database", DB)
                .putExtra("com.evrevia.extra.gccode", code);
        return Robolectric.buildActivity(CreateLogActivity.class, intent).setup().get();
    }

    private static List<String> offeredLogTypes(CreateLogActivity activity) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.logtypes);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            offered.add(spinner.getItemAtPosition(i).toString());
        }
        return offered;
    }

    /**
     * Order matters, as the lists are compared element by element.
     */
    private static List<String> names(List<LogType> types, LogType... ownerTypes) {
        List<String> names = new ArrayList<>();
        for (LogType type : types) {
            names.add(type.name);
        }
        for (LogType type : ownerTypes) {
            names.add(type.name);
        }
        return names;
    }
}
