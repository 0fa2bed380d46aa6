/*
 * Signs in as tester against ServicesServer. setUp deletes the adventure's database and the
 * labs.cache.v2 file, so each test starts without them. The tests import either by tapping the one
 * listed adventure or by typing a URL into the add dialog. assertImported waits for the database
 * to appear and checks its two stages by name and type. The server's record of received requests
 * shows which calls the app made.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.Device;
import com.evrevia.R;
import com.evrevia.SignedIn;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.enums.CacheType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import stubserver.ServicesServer;

/**
 * Lab adventures through the replacement: the list after the labs login, and an adventure's
 * import into its own database, from the list, from a lab URL and from a short link.
 */
@RunWith(RobolectricTestRunner.class)
public class LabImportOnlineTest {
    private static final String DB = "Lakeside Lab";
    private ServicesServer s;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        s = SignedIn.as("tester");
        CacheStore.deleteDatabase(DB);
        // Removing this file from the external cache directory means nothing an earlier test left
        // there can be read.
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "labs.cache.v2").delete();
    }

    private static void assertImported() throws Exception {
        SignedIn.await(() -> CacheStore.databaseExists(DB)); // the import runs on the main thread
        // Rows come back as name and type joined by a space, for example "Harbour LAB".
        String lab = " " + CacheType.LAB.name();
        assertEquals(Arrays.asList("Harbour" + lab, "Opera" + lab), Device.rows(DB, "SELECT Name, CacheType FROM Caches ORDER BY Name"));
    }

    @Test
    public void listedAdventureImportsItsStages() throws Exception {
        LabImportActivity a = Robolectric.buildActivity(LabImportActivity.class).setup().visible().get();
        RecyclerView list = a.findViewById(android.R.id.list);
        // The list binds its rows only after the data arrives, so the test waits for the first
        // view holder; visible() above lets the RecyclerView lay them out.
        SignedIn.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(0);
        assertEquals(DB, ((TextView) item.itemView.findViewById(R.id.txtName)).getText().toString());
        item.itemView.performClick();
        assertImported();
        // Exactly one login request shows the labs login ran once across listing and import.
        assertEquals(1, s.received("api.groundspeak.com", "/internal/Login").size());
    }

    @Test
    public void labUrlAndShortLinkImportTheAdventure() throws Exception {
        LabImportActivity a = Robolectric.buildActivity(LabImportActivity.class).setup().get();
        for (String url : new String[]{"https://labs.geocaching.com/Adventures/Details/5F0C6A1E-4C2B-4D3A-9E1F-0A1B2C3D4E5F",
                "https://adventurelab.page.link/LakeLab"}) {
            // Deleting the database on each pass makes the second URL's import prove itself, not
            // reuse the first one's result.
            CacheStore.deleteDatabase(DB);
            a.onOptionsItemSelected(new RoboMenuItem().setTitle(a.getString(R.string.add_via_url)));
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            d.getInputEditText().setText(url);
            d.getActionButton(DialogAction.POSITIVE).performClick();
            assertImported();
        }
        // The short link was requested exactly once; the lab URL on the first pass needed no such
        // request.
        assertEquals(1, s.received("adventurelab.page.link", "/LakeLab").size());
    }
}
