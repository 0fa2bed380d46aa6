/*
 * Imports a lab adventure into the "Lakeside Lab" database, loads the stage named Harbour with its
 * memo, and checks answers against it. checkLabAnswer sets or clears the error on the input's
 * layout. submitLabAnswer is called three times, each with a fresh dialog it dismisses, and may
 * show a result dialog whose text is read. The last assertions show the second correct answer adds
 * no second field note and the server records a single finder.
 */
package com.evrevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.Device;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.SignedIn;
import com.evrevia.activity.LabImportActivity;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.geocache.Geocache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.ServicesServer;

/**
 * The lab dialog's answer hint (the stored hash of the user's guid and the answer) and its submit
 * through the replacement: a wrong answer, the answer found (a found draft), the answer again
 * (already found), which saves no second draft.
 */
@RunWith(RobolectricTestRunner.class)
public class LabAnswerOnlineTest {
    private static final String DB = "Lakeside Lab";

    @Test
    public void hintAndSubmitTellWrongFoundAndAlreadyFound() throws Exception {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        ServicesServer s = SignedIn.as("tester");
        // Dropped first so databaseExists turns true only through this import.
        CacheStore.deleteDatabase(DB);
        LabImportActivity a = Robolectric.buildActivity(LabImportActivity.class).setup().get();
        // Both callbacks are empty; the test waits on the database instead.
        LabImportActivity.startLabImport(a, "https://labs.geocaching.com/Adventures/Details/5f0c6a1e-4c2b-4d3a-9e1f-0a1b2c3d4e5f", db -> { }, () -> { });
        SignedIn.await(() -> CacheStore.databaseExists(DB)); // the import runs on the main thread
        Geocache lab = CacheStore.loadCache(DB, "Name = 'Harbour'");
        // Loads the memo into lab, whose fields the answer checks read.
        CacheStore.loadMemo(lab);
        // Notes for the code are cleared so the final count sees only those the submits write.
        MainApplication.getAppContentResolver().delete(GCDContentProvider.fieldNotesUri, "Code = ?", new String[]{lab.code});
        // Inflated without a parent, so the test owns the fields and no dialog is shown for them.
        View view = LayoutInflater.from(a).inflate(R.layout.dialog_labanswer, null);
        TextInputLayout wrapper = view.findViewById(R.id.textInputLayout);
        TextInputEditText answer = view.findViewById(R.id.answer);
        String wrong = a.getString(R.string.lab_error_wrong_findcode);

        answer.setText("One");
        IntentHelper.checkLabAnswer(answer, wrapper, lab, a, null);
        assertEquals(wrong, String.valueOf(wrapper.getError()));
        // "t Wo" differs from "Two" in case and an inner space yet clears the error, so both are
        // normalised before the comparison.
        answer.setText("t Wo");
        IntentHelper.checkLabAnswer(answer, wrapper, lab, a, null);
        assertNull(wrapper.getError());

        String[] shown = new String[3];
        String[] given = {"One", "Two", "Two"};
        for (int i = 0; i < 3; i++) {
            // A fresh dialog each round, as submitLabAnswer dismisses the one it is given.
            MaterialDialog dialog = new MaterialDialog.Builder(a).content("?").show();
            answer.setText(given[i]);
            IntentHelper.submitLabAnswer(answer, a, lab, dialog, null);
            SignedIn.await(() -> !dialog.isShowing());
            // The correct answer shows no result dialog to read; a found note for the code is
            // checked instead.
            if (i == 1) assertTrue(FieldNoteStore.hasFoundCode(lab.code));
            else shown[i] = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        }
        assertEquals(wrong, shown[0]);
        assertEquals(a.getString(R.string.lab_already_logged), shown[2]);
        // One note after three submits: the repeated correct answer saved no second one.
        assertEquals("[1]", Device.rows(MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri,
                new String[]{"COUNT(*)"}, "Code = ?", new String[]{lab.code}, null)).toString());
        assertEquals(Collections.singletonList("tester"), s.state.labs.get(0).stages.get(0).foundBy);
    }
}
