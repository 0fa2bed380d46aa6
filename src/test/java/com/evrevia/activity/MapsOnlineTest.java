/*
 * Drives the maps manager and the tile-server editor against ServicesServer under Robolectric. The
 * first test waits for the download list to get its adapter, clicks the one catalogue entry, then
 * runs by hand the DownloadService intent the click started, because Robolectric only records
 * started services. The written file must equal the bundled resource byte for byte. The second
 * test fills the editor's name and URL fields, presses OK and waits for the activity to finish
 * before checking the tile request and the stored Maps row.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.evrevia.Device;
import com.evrevia.R;
import com.evrevia.SignedIn;
import com.evrevia.contentprovider.maps.MapsHelper;
import com.evrevia.map.MapEntry;
import com.evrevia.net.DownloadService;
import com.evrevia.util.StorageDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.ServicesServer;

/**
 * The maps through the replacement: the catalogue of its map files and a map's download into the
 * maps folder, and the tile-server editor's test tile before it saves a server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsOnlineTest {

    @Test
    public void catalogueListsTheMapsAndOneDownloadsIntoTheMapsFolder() throws Exception {
        ServicesServer.start();
        Device.granted();
        MapsManagerActivity m = Robolectric.buildActivity(MapsManagerActivity.class).setup().get();
        ExpandableListView list = m.vhDownloadListView.findViewById(android.R.id.list);
        // Reading the adapter straight after setup can give null while the catalogue is still
        // loading, so the test polls until it is set.
        SignedIn.await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter maps = list.getExpandableListAdapter();
        // One group whose first child is the zurich entry; the click below targets that same group
        // 0, child 0.
        assertEquals(1, maps.getGroupCount());
        assertEquals("zurich", ((MapEntry) maps.getChild(0, 0)).name);

        m.onDownloadChildClick(list, null, 0, 0, 0);
        // handleIntent runs the download on the test thread, so the file is complete before the
        // comparison that follows.
        Robolectric.buildIntentService(DownloadService.class, shadowOf(m).getNextStartedService()).handleIntent();
        // The expected bytes come from the resource next to ServicesServer; the copy must sit in
        // the maps directory under the same file name.
        assertArrayEquals(Files.readAllBytes(Paths.get(ServicesServer.class.getResource("maps/Switzerland/zurich.map").toURI())),
                Files.readAllBytes(new File(StorageDirs.getMapsDirectory(), "zurich.map").toPath()));
    }

    @Test
    public void editorSavesTheServerWhoseTestTileLoads() throws Exception {
        ServicesServer s = ServicesServer.start();
        Device.granted();
        EditTileServerActivity e = Robolectric.buildActivity(EditTileServerActivity.class).setup().get();
        ((EditText) e.findViewById(R.id.txt_mapname)).setText("Lake tiles");
        ((EditText) e.findViewById(R.id.txt_pri_server_url)).setText("https://tiles.example.org/{Z}/{X}/{Y}.png");
        e.doOK(null);
        // Waiting for isFinishing keeps the checks below from running before the editor has saved.
        SignedIn.await(e::isFinishing);
        // Exactly one request for zoom 7, x 20, y 44 shows that the editor filled the {Z}, {X} and
        // {Y} placeholders and fetched the test tile once.
        assertEquals(1, s.received("tiles.example.org", "/7/20/44.png").size());
        // The saved primaryURL keeps the template with its placeholders, not the filled tile
        // address.
        Cursor c = MapsHelper.getInstance().getReadableDatabase().rawQuery("SELECT primaryURL FROM Maps WHERE Name = 'Lake tiles'", null);
        c.moveToFirst();
        assertEquals("https://tiles.example.org/{Z}/{X}/{Y}.png", c.getString(0));
        c.close();
    }
}
