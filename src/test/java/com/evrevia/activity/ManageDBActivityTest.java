/*
 * Creates databases through raw inserts into the content provider and opens ManageDBActivity
 * visible, so its list rows can be built. Each row's file-info text starts with the number of
 * caches, and info() reads that first word. One test clears a database from its tap dialog. The
 * other clears through the list's selection action mode after a check and an uncheck.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;

import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Manage databases lists the databases the caches are kept in, and clears one. */
@RunWith(RobolectricTestRunner.class)
public class ManageDBActivityTest {

    private static String info(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        // The file-info text starts with the cache count, so the first space-separated word is the
        // count.
        return ((TextView) row.findViewById(R.id.txt_fileinfo)).getText().toString().split(" ")[0];
    }

    private static void database(String name) {
        // Deleting first means each database starts with just the two caches inserted here, so a
        // count of 2 is exact.
        CacheStore.deleteDatabase(name);
        MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(name,
                "INSERT INTO Caches (Code, Name, CacheType, Latitude, Longitude) VALUES "
                        + "('GC1A', 'One', 'T', '48.0', '11.0'), ('GC2B', 'Two', 'M', '48.1', '11.0')"), null);
    }

    private static int position(ListView list, String name) {
        int pos = 0;
        while (!name.equals(list.getAdapter().getItem(pos))) pos++;
        return pos;
    }

    @Test
    public void countsTheCachesOfADatabaseAndClearEmptiesIt() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        database("mdb_test");
        ManageDBActivity screen = Robolectric.buildActivity(ManageDBActivity.class).setup().visible().get();
        ListView list = screen.getListView();
        int pos = position(list, "mdb_test");
        assertEquals("2", info(list, pos));

        // the user taps the database, picks "Clear database" and confirms
        list.performItemClick(null, pos, pos);
        MaterialDialog actions = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is laid out only after the main looper runs, and the tap reads one of
        // its child views.
        ShadowLooper.idleMainLooper();
        ListView items = actions.getListView();
        items.performItemClick(items.getChildAt(2), 2, 2); // open, refresh, clear, ...
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the clear finish on the main looper before the list is read again.
        ShadowLooper.idleMainLooper();

        // The same position is used again, so the clear must not change the list's order.
        assertEquals("0", info(screen.getListView(), pos));
    }

    @Test
    public void aSelectionActionTakesTheDatabaseStillChecked() {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        database("mdb_a");
        database("mdb_b");
        ManageDBActivity screen = Robolectric.buildActivity(ManageDBActivity.class).setup().visible().get();
        ListView list = screen.getListView();
        int a = position(list, "mdb_a"), b = position(list, "mdb_b");

        // the user checks a, checks b, unchecks a again, then clears and confirms
        list.setItemChecked(a, true);
        list.setItemChecked(b, true);
        // Unchecking a leaves b as the only checked item, while the action mode opened by the
        // first check stays open.
        list.setItemChecked(a, false);
        // The ListView keeps its action mode in a private field, so the test fetches it to run the
        // clear item from its menu.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.item_clear_db, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Only the still-checked database b is cleared; a keeps both caches.
        assertEquals("2", info(screen.getListView(), a));
        assertEquals("0", info(screen.getListView(), b));
    }
}
