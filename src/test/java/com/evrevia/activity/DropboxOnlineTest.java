/*
 * Runs the whole Dropbox import against the ServicesServer started first. It clears stored
 * credentials and starts the SDK's sign-in. The sign-in URL is fetched without following
 * redirects, and its redirect is handed back to the SDK's auth screen as a view intent. Once the
 * client screen resumes, it opens a folder, switches to flat mode and picks the GPX file. After
 * the confirm, the import screen it started is driven through its dialogs to a new database named
 * lakeside. SignedIn.await is the sync point after each step that loads asynchronously, and the
 * parser service is then run directly on the intent the importer started.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.files.Metadata;
import com.evrevia.Device;
import com.evrevia.SignedIn;
import com.evrevia.activity.actions.ImportFileActivity;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.net.HttpRequest;
import com.evrevia.service.GPXParserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ServicesServer;

/**
 * Dropbox import through the replacement: the SDK's sign-in hands the token back, the folder
 * lists (and searches, in flat mode), and the chosen GPX downloads and goes through the app's
 * import into a new database.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxOnlineTest {

    private static List<String> names(ListAdapter list) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list, so await can poll before any listing arrives.
        for (int i = 0; list != null && i < list.getCount(); i++) out.add(((Metadata) list.getItem(i)).getName());
        return out;
    }

    @Test
    public void signedInFolderListsAndTheGpxImports() throws Exception {
        Robolectric.setupContentProvider(GCDContentProvider.class, "com.evrevia.dataprovider");
        Device.granted();
        ServicesServer.start();
        // Dropped so the import creates it fresh.
        CacheStore.deleteDatabase("lakeside");
        // Cleared so the client screen must go through sign-in.
        DropboxClientActivity.clearCredentials();
        ActivityController<DropboxClientActivity> screen = Robolectric.buildActivity(DropboxClientActivity.class).setup();
        // the SDK's screen opens Dropbox's sign-in in the browser, which returns to the app's address
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        String signIn = shadowOf(auth.get()).getNextStartedActivity().getDataString();
        // With redirects off, the response keeps its Location header, the app's return address
        // carrying the sign-in result.
        String back = HttpRequest.defaultClient().newBuilder().followRedirects(false).build()
                .newCall(new Request.Builder().url(signIn).build()).execute().header("Location");
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        // Pausing and resuming the client screen lets it pick up the result the auth screen
        // received.
        screen.pause().resume();

        DropboxClientActivity dropbox = screen.get();
        SignedIn.await(() -> names(dropbox.getListAdapter()).equals(Arrays.asList("geocaching")));
        // Row 0 is the geocaching folder; opening it lists the parent entry and the GPX file.
        dropbox.onListItemClick(dropbox.getListView(), null, 0, 0);
        SignedIn.await(() -> names(dropbox.getListAdapter()).equals(Arrays.asList("..", "lakeside.gpx")));
        // Flat mode lists only the file, without "..".
        dropbox.toggleMode();
        SignedIn.await(() -> names(dropbox.getListAdapter()).equals(Arrays.asList("lakeside.gpx")));
        // Picking the file asks for confirmation, and the positive button starts the import
        // screen.
        dropbox.onListItemClick(dropbox.getListView(), null, 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        SignedIn.await(() -> shadowOf(dropbox).peekNextStartedActivity() != null);

        Intent importFile = shadowOf(dropbox).getNextStartedActivity();
        assertEquals(ImportFileActivity.class.getName(), importFile.getComponent().getClassName());
        ImportFileActivity importer = Robolectric.buildActivity(ImportFileActivity.class, importFile).setup().get();
        ShadowLooper.idleMainLooper();
        MaterialDialog into = (MaterialDialog) ShadowDialog.getLatestDialog();
        into.onItemClick(into.getListView(), new View(importer), 0, 0); // a new database
        ShadowLooper.idleMainLooper();
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.getCustomView()).setText("lakeside");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Runs the parser service synchronously on the intent the importer started, so its rows
        // are in place before the query.
        Robolectric.buildIntentService(GPXParserService.class, shadowOf(importer).getNextStartedService()).handleIntent();
        assertEquals(Arrays.asList("GC7STU Boat House"), Device.rows("lakeside", "SELECT Code, Name FROM Caches"));
    }
}
