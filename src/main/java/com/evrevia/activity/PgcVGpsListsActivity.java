/*
 * Lists the signed-in PGC account's VGps lists and imports a chosen list into a new local cache
 * database. refreshList either asks the user to sign in or fetches the lists off the main thread
 * and installs them as the list adapter. When the user accepts the sign-in prompt, awaitingLogin
 * is set so that onResume reloads once a token exists. Tapping a list offers an import: it
 * downloads the list's caches, converts them, bulk-inserts them through the content provider, then
 * offers to open the new database. Both requests go through runWithProgress, which ties each one
 * to a progress dialog and to SubscriptionHelper, so cancelling the dialog clears every registered
 * subscription.
 */
package com.evrevia.activity;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.evrevia.activity.base.BaseListActivity;
import com.evrevia.annotation.Persisted;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.pgc.PgcApiClient;
import com.evrevia.pgc.VGpsList;
import com.evrevia.pgc.VGpsListsResponse;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.ui.adapters.VGpsListAdapter;
import com.evrevia.util.TraceLog;
import com.evrevia.util.rx.SubscriptionHelper;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_v1.model.Geocache;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;
import com.mikepenz.iconics.IconicsDrawable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Vector;

public class PgcVGpsListsActivity extends BaseListActivity {
    /**
     * Set only when the user accepts the sign-in prompt, and cleared at the start of every
     * refreshList, so one return from sign-in triggers one reload through onResume.
     */
    @Persisted
    public boolean awaitingLogin = false;

    public final void refreshList() {
        // Cleared first so onResume stops reloading once a refresh has run; the sign-in prompt
        // sets it again only if the user accepts.
        awaitingLogin = false;

        // An empty token means no sign-in has happened yet; equalsIgnoreCase("") is true only for
        // the empty string.
        if (PgcApiClient.getPgcToken().equalsIgnoreCase("")) {
            MaterialDialog.Builder c = new MaterialDialog.Builder(this);
            c.title(R.string.sign_in_prompt_title);
            c.negativeText(R.string.dlg_btn_cancel);
            c.positiveText(R.string.button_sign_in);
            // The pending login is flagged before leaving, so onResume can tell on return that it
            // should reload if a token now exists.
            c.onPositive((dlg, which) -> {
                awaitingLogin = true;
                startActivity(new Intent(this, Oauth2PGCActivity.class));
            });
            c.show();
        } else {
            // Only built here; the request starts when runWithProgress subscribes, runs on an I/O
            // thread, and delivers on the main thread, where the adapter and dialogs may be
            // touched.
            Observable<VGpsListsResponse> observable = PgcApiClient
                    .getVGpsLists(PgcApiClient.getPgcToken(), PgcApiClient.getPgcAccount())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // The adapter is replaced on each successful refresh; an empty result leaves the
            // pgc_vgps_empty view showing, because onCreate registered it as the list's empty
            // view.
            Consumer<VGpsListsResponse> onSuccess = r -> setListAdapter(new VGpsListAdapter(this, r.getLists()));
            Consumer<Throwable> onError = throwable -> {
                String message = throwable.getMessage();
                // Errors are told apart only by whether the message text contains the status code;
                // a null message falls through to the generic communication-error dialog.
                if (message != null && message.contains("401")) {
                    // After the token is dropped the call repeats, so the retry goes back through
                    // the token check at the top of refreshList instead of reusing the rejected
                    // token.
                    PgcApiClient.clearPgcToken();
                    refreshList();
                } else if (message != null && message.contains("402")) {
                    MaterialDialog.Builder membershipBuilder = new MaterialDialog.Builder(this);
                    membershipBuilder.title(R.string.pgc_subscription_required_title);
                    membershipBuilder.negativeText(R.string.dlg_btn_cancel);
                    membershipBuilder.positiveText(R.string.pgc_subscription_required_ok);
                    // FLAG_ACTIVITY_NEW_DOCUMENT opens the membership page as its own document
                    // task rather than inside this activity's task.
                    membershipBuilder.onPositive((dialog, id) -> startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://project-gc.com/Home/Membership"))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)));
                    membershipBuilder.show();
                } else {
                    MaterialDialog.Builder c2 = new MaterialDialog.Builder(this);
                    c2.title(R.string.communication_error_title);
                    c2.positiveText(R.string.communication_error_content);
                    c2.show();
                }
            };
            // The formatted download string goes in as the message and the plain wait string as
            // the title, following runWithProgress's parameter order.
            runWithProgress(this,
                    getString(R.string.progress_dialog_download_please_wait,
                            getString(R.string.svr_clientname_pgc)),
                    getString(R.string.please_wait_progress_dialog), observable, onSuccess, onError);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vgps_lists);
        // With the empty view registered, the placeholder shows until an adapter with items
        // arrives, including while the first request is pending.
        getListView().setEmptyView(findViewById(R.id.pgc_vgps_empty));
        // Loads at once, so a first open without a token goes straight to the sign-in prompt.
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The item gets no id, so onOptionsItemSelected recognises it by comparing its title with
        // this same string.
        android.view.MenuItem reloadMenuItem = menu.add(getString(R.string.menu_reload));

        IconicsDrawable buttonDrawable = new IconicsDrawable(this, GCDroidFont.Icon.gcd_refresh);
        buttonDrawable.color(MainApplication.getThemeColor(R.attr.theme_toolbar_text_color));
        buttonDrawable.actionBar();
        reloadMenuItem.setIcon(buttonDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getTitle().equals(getString(R.string.menu_reload)))
            refreshList();

        // Every item reports as handled, whether it was recognised or not.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a sign-in that this activity started, and only if that sign-in
        // produced a token; backing out of it leaves the list unchanged.
        if (awaitingLogin && !PgcApiClient.getPgcToken().equalsIgnoreCase("")) {
            refreshList();
        }
    }

    @Override
    public void onListItemClick(android.widget.ListView l, android.view.View v, final int position, final long id) {
        // Positions whose item is not a VGpsList are ignored and open no dialog.
        if (!(getListAdapter().getItem(position) instanceof VGpsList)) return;

        final VGpsList vg = (VGpsList) getListAdapter().getItem(position);

        MaterialDialog.Builder c = new MaterialDialog.Builder(this);
        c.title(getString(
                R.string.dlg_import_vgps_title,
                vg.getCacheCount()
        ));
        c.negativeText(R.string.delete_vgps_dialog_title);
        c.positiveText(R.string.dlg_btn_import);
        c.onPositive((dlg, which) -> {

            // The database name comes from the list name with a "VGPS - " prefix, passed through
            // sanitizeFileName, so two lists with the same name import into the same database.
            final String cacheFileName = CacheDatabase.sanitizeFileName("VGPS - " + vg.getName());

            // Created before the request so that saveData, which runs later on an I/O thread, has
            // a database to insert into.
            CacheDatabase.createDatabase(cacheFileName, false);

            // stores the downloaded caches in the list's database and returns how many were stored
            final Function<List, Object> saveData = list -> {

                // An empty download returns 0 without acquiring a provider client.
                if (list.size() == 0)
                    return 0;

                String startMessage = "Saving data to " + cacheFileName + " (" + list.size() + ")";

                Uri uri = GCDContentProvider.buildCacheUri(cacheFileName);
                ContentProviderClient client = null;
                try {
                    // getLocalContentProvider returns the in-process provider object, which is
                    // cast here to reach bulkInsertCaches, a method outside the ContentProvider
                    // API.
                    client = MainApplication.getAppContentResolver().acquireContentProviderClient(uri);
                    final GCDContentProvider provider = (GCDContentProvider) client.getLocalContentProvider();

                    Vector<com.evrevia.geocache.Geocache> cacheVector = new Vector<>();
                    // Each API Geocache is copied into an app-side Geocache tied to cacheFileName;
                    // an element of another type fails the cast, and the stream ends through its
                    // error path.
                    for (Object obj : list) {
                        final com.evrevia.geocache.Geocache cache = new com.evrevia.geocache.Geocache(cacheFileName);
                        cache.readFrom((Geocache) obj);
                        cacheVector.add(cache);
                    }

                    // A single bulk insert covers the whole list instead of one insert per cache.
                    provider.bulkInsertCaches(uri, cacheVector);

                    return cacheVector.size();
                } finally {
                    // Released in finally, so the client is returned both on a normal return and
                    // when conversion or insertion throws.
                    if (client != null)
                        client.release();

                    String doneMessage = "Saving data to " + cacheFileName + " done";
                }
            };

            // This receives the list's reported cache count, not the number saveData stored,
            // because the chain maps the saved result to vg.getCacheCount().
            final Consumer<Integer> onSuccess = integer -> {
                if (integer > 0) {
                    Snackbar snack = Snackbar.with(this);
                    SnackbarManager.show(snack.text(R.string.vgps_successfully_imported_title)
                                    .actionLabel(R.string.vgps_successfully_imported_text)
                                    .actionColor(ThemeUtils.getAccentColor())
                                    .actionListener(chainedSnackBarType -> {
                                        chainedSnackBarType.animation(false);
                                        SnackbarManager.dismiss();
                                        // The database name travels in the extra so
                                        // CacheListActivity opens the imported file; finish
                                        // removes this screen from the back stack.
                                        startActivity(new Intent(this, CacheListActivity.class).putExtra("com.evrevia.extra.database", cacheFileName));
                                        finish();
                                    })
                    );
                } else {
                    Toast.makeText(this, R.string.no_caches_found, Toast.LENGTH_SHORT).show();
                }
            };

            // The download and the save both run on an I/O thread; only the final mapping and
            // onSuccess run on the main thread.
            Observable<Integer> onlyLoadSaveObserver = PgcApiClient
                    .getVGpsList(PgcApiClient.getPgcToken(), PgcApiClient.getPgcAccount(), vg.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(list -> saveData.apply(list))
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(saved -> vg.getCacheCount())
                    .observeOn(AndroidSchedulers.mainThread());

            // With a null onError, a failed download or save is only logged; the user sees nothing
            // except the progress dialog closing.
            runWithProgress(this,
                    getString(R.string.progress_dialog_download_please_wait,
                            getString(R.string.progress_dialog_vgps)),
                    getString(R.string.progress_dialog_storing_please_wait),
                    onlyLoadSaveObserver,
                    onSuccess,
                    null);
        });

        c.show();
    }

    /**
     * Shows a progress dialog with the message and title while the observable runs; cancelling it
     * ends the request. Without an onError the failure is only logged.
     */
    private static <T> void runWithProgress(android.app.Activity activity, String message, String title,
                                            Observable<T> observable, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        // The cancel listener clears every subscription held by SubscriptionHelper, not only the
        // one added below.
        final LoadingDialog progress = LoadingDialog.show(activity, title, message, true, true,
                dialogInterface -> SubscriptionHelper.clear());
        // The dialog is dismissed before either callback runs, so any dialog or activity a
        // callback opens appears with the progress dialog already gone.
        SubscriptionHelper.add(observable.subscribe(result -> {
            progress.dismiss();
            onSuccess.accept(result);
        }, error -> {
            progress.dismiss();
            if (onError != null)
                onError.accept(error);
            else
                TraceLog.logException(error);
        }));
    }
}
