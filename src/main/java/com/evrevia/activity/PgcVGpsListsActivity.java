package com.evrevia.activity;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import common.helpers.AppHelpers;

import core.app.activity.VGpsListAdapter;
import core.app.activity.base.BaseListActivity;
import core.app.annotation.SaveState;
import core.app.data.database.CacheDatabase;
import core.app.model.CacheRecord;
import core.app.service.ServiceFactory;
import core.app.service.api.PgcApi;
import core.app.service.model.VGpsList;
import core.app.service.model.VGpsListsResponse;
import core.app.util.Utils;
import c.p.a.s;
import c.p.a.x;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_v1.model.Geocache;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;

import g.c.c.d_2;
import g.c.c.e_2;
import g.c.i_2;

import java.util.List;
import java.util.Vector;

public class PgcVGpsListsActivity extends BaseListActivity {
    @SaveState
    public boolean awaitingLogin = false;

    /**
     * Clears the sign-in flag first, so a later onResume does not reload again unless the sign-in
     * prompt sets it anew.
     */
    public final void refreshList() {
        awaitingLogin = false;

        // An empty token means no one is signed in; getPgcToken must not return null, or this call
        // throws.
        if (AppHelpers.getPgcToken().equalsIgnoreCase("")) {
            MaterialDialog.Builder c = new MaterialDialog.Builder(this);
            c.a(R.string.sign_in_prompt_title);
            c.b(R.string.dlg_btn_cancel);
            c.d(R.string.button_sign_in);
            // The flag tells onResume to reload once the sign-in screen closes and a token exists.
            c.w = (dlg, which) -> {
                awaitingLogin = true;
                startActivity(new Intent(this, Oauth2PGCActivity.class));
            };
            c.b();
        } else {
            i_2<VGpsListsResponse> observable = ServiceFactory.create(PgcApi.class)
                    .getVGpsLists(AppHelpers.getPgcToken(), AppHelpers.getPgcAccount())
                    .b(g.c.f.b_2.b())
                    .a(g.c.a.a.b_2.a());
            d_2<VGpsListsResponse> onSuccess = r -> setListAdapter(new VGpsListAdapter(this, this, 0, r.getLists(), r));
            d_2<Throwable> onError = throwable -> {
                String message = throwable.getMessage();
                // The HTTP status is found only by searching the exception message, so a message
                // without the code falls through to the generic error dialog.
                if (message != null && message.contains("401")) {
                    // This relies on getPgcToken returning an empty string after clearPgcToken, so
                    // the re-entered refreshList shows the sign-in prompt instead of sending the
                    // same request again.
                    AppHelpers.clearPgcToken();
                    refreshList();
                } else if (message != null && message.contains("402")) {
                    MaterialDialog.Builder membershipBuilder = new MaterialDialog.Builder(this);
                    membershipBuilder.a(R.string.pgc_subscription_required_title);
                    membershipBuilder.b(R.string.dlg_btn_cancel);
                    membershipBuilder.d(R.string.pgc_subscription_required_ok);
                    // FLAG_ACTIVITY_NEW_DOCUMENT opens the membership page as its own entry in
                    // recents, apart from this task.
                    membershipBuilder.w = (dialog, id) -> startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://project-gc.com/Home/Membership"))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
                    membershipBuilder.b();
                } else {
                    MaterialDialog.Builder c2 = new MaterialDialog.Builder(this);
                    c2.a(R.string.communication_error_title);
                    c2.d(R.string.communication_error_content);
                    c2.b();
                }
            };
            AppHelpers.runWithProgress(this,
                    getString(R.string.progress_dialog_download_please_wait,
                            getString(R.string.svr_clientname_pgc)),
                    getString(R.string.please_wait_progress_dialog), observable, onSuccess, onError);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vgps_lists);
        getListView().setEmptyView(findViewById(R.id.pgc_vgps_empty));
        // Loads as soon as the screen opens, which may show the sign-in prompt at once.
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        android.view.MenuItem reloadMenuItem = menu.add(getString(R.string.menu_reload));

        c.n.a.b_2 buttonDrawable = new c.n.a.b_2(this, GCDroidFont.Icon.gcd_refresh);
        buttonDrawable.c(MainApplication.getAttrColor(R.attr.evreVia_toolbarIconColor));
        buttonDrawable.a();
        reloadMenuItem.setIcon(buttonDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The reload item is matched by title, because it is added without an id; every other item
        // is also reported as handled.
        if (item.getTitle().equals(getString(R.string.menu_reload)))
            refreshList();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after the sign-in prompt was used and a token now exists; a cancelled
        // sign-in leaves the flag set until the next refreshList.
        if (awaitingLogin && !AppHelpers.getPgcToken().equalsIgnoreCase("")) {
            refreshList();
        }
    }

    @Override
    public void onListItemClick(android.widget.ListView l, android.view.View v, final int position, final long id) {
        // Rows that are not VGpsList entries do nothing when tapped.
        if (!(getListAdapter().getItem(position) instanceof VGpsList)) return;

        final VGpsList vg = (VGpsList) getListAdapter().getItem(position);

        MaterialDialog.Builder c = new MaterialDialog.Builder(this);
        c.a(getString(
                R.string.dlg_import_vgps_title,
                vg.getCacheCount()
        ));
        c.b(R.string.delete_vgps_dialog_title);
        c.d(R.string.dlg_btn_import);
        c.w = (dlg, which) -> {

            // The database name comes from the list name, so importing the same list twice uses
            // the same database name.
            final String cacheFileName = CacheDatabase.toName("VGPS - " + vg.getName());

            CacheDatabase.init(cacheFileName);

            // stores the downloaded caches in the list's database and returns how many were stored
            final e_2<List, Object> saveData = list -> {

                // An empty download stores nothing and never opens the content provider.
                if (list.size() == 0)
                    return 0;

                String startMessage = "Saving data to " + cacheFileName + " (" + list.size() + ")";

                Uri uri = GCDContentProvider.buildCacheUri(cacheFileName);
                ContentProviderClient client = null;
                try {
                    client = MainApplication.getResolver().acquireContentProviderClient(uri);
                    // The provider must run in this process; for a remote provider
                    // getLocalContentProvider returns null and the next use throws.
                    final GCDContentProvider provider = (GCDContentProvider) client.getLocalContentProvider();

                    Vector<CacheRecord> cacheVector = new Vector<>();
                    // Every element must be a Geocache; any other type throws ClassCastException
                    // and stops the save.
                    for (Object obj : list) {
                        final CacheRecord cache = new CacheRecord(cacheFileName);
                        cache.fill((Geocache) obj);
                        cacheVector.add(cache);
                    }

                    provider.bulkInsertCaches(uri, cacheVector);

                    return cacheVector.size();
                } finally {
                    if (client != null)
                        client.release();

                    String doneMessage = "Saving data to " + cacheFileName + " done";
                }
            };

            final d_2<Integer> onSuccess = integer -> {
                if (integer > 0) {
                    s snack = new s(this);
                    x.a(snack.f(R.string.vgps_successfully_imported_title)
                                    .b(R.string.vgps_successfully_imported_text)
                                    .a(Utils.getSnackbarStyle())
                                    .a(chainedSnackBarType -> {
                                        chainedSnackBarType.a(false);
                                        x.a();
                                        // The snackbar action opens the cache list on the new
                                        // database and closes this screen.
                                        startActivity(new Intent(this, CacheListActivity.class).putExtra("com.evrevia.extra.database", cacheFileName));
                                        finish();
                                    })
                    );
                } else {
                    Toast.makeText(this, R.string.no_caches_found, Toast.LENGTH_SHORT).show();
                }
            };

            // saveData runs inside this chain after the download, and its stored count is then
            // replaced by the list's reported cache count, so onSuccess tests vg.getCacheCount()
            // rather than the number saved.
            i_2<Integer> onlyLoadSaveObserver = ServiceFactory.create(PgcApi.class)
                    .getVGpsList(AppHelpers.getPgcToken(), AppHelpers.getPgcAccount(), vg.getId())
                    .b(g.c.f.b_2.b())
                    .a(g.c.f.b_2.b())
                    .b(list -> AppHelpers.applyFunction(saveData, list))
                    .a(g.c.a.a.b_2.a())
                    .b(saved -> vg.getCacheCount())
                    .a(g.c.a.a.b_2.a());

            AppHelpers.runWithProgress(this,
                    getString(R.string.progress_dialog_download_please_wait,
                            getString(R.string.progress_dialog_vgps)),
                    getString(R.string.progress_dialog_storing_please_wait),
                    onlyLoadSaveObserver,
                    onSuccess,
                    null);
        };

        c.b();
    }
}
