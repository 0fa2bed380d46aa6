/*
 * Lists lab adventures and imports one of them into a new cache database. The list is fetched from
 * LabService on an IO thread and cached as raw JSON in labs.cache.v2 under the external cache
 * directory, where it is read back on the next start; LabAdapter then shows it in a RecyclerView.
 * A tap on a row, a URL typed into the add dialog, or startLabImport called from another activity
 * each lead to confirmImport, which may ask before overwriting an existing database. doImport then
 * creates the database, turns each geocache summary into a Geocache and reports the database name
 * to a LabImportResultListener. Running requests are registered with SubscriptionHelper and
 * cleared on pause, destroy, dialog cancel or resetImport.
 */
package com.evrevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.actions.LoadExternalCacheActivity;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.api.GcCodeEncoder;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.gcapi_labs.LabApiFactory;
import com.evrevia.gcapi_labs.LabService;
import com.evrevia.gcapi_labs.LabUtils;
import com.evrevia.gcapi_labs.converter.GsonProvider;
import com.evrevia.gcapi_labs.model.AdventureModel;
import com.evrevia.gcapi_labs.model.GeocacheModel;
import com.evrevia.gcapi_labs.model.GeocacheSummaryModel;
import com.evrevia.geocache.Geocache;
import com.evrevia.net.HttpRequest;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.enums.CacheType;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.FileUtils;
import com.evrevia.util.rx.SubscriptionHelper;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;
import com.mikepenz.iconics.IconicsDrawable;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LabImportActivity extends BaseLocationActivity {

    /**
     * Adapter over a fixed list of adventures. Each row shows the title, the geocache count and
     * the key image, and a click starts the import of that row's adventure.
     */
    class LabAdapter extends RecyclerView.Adapter<LabAdapter.LabViewHolder> {
        private final List<AdventureModel> labs;

        class LabViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final TextView infoView;
            private final ImageView imageView;

            private LabViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txtName);
                infoView = (TextView) itemView.findViewById(R.id.txtInfo);
                imageView = (ImageView) itemView.findViewById(R.id.imgBackground);
            }
        }

        private LabAdapter(List<AdventureModel> labs) {
            this.labs = labs;
            // preload the key images
            for (AdventureModel adventure : this.labs) {
                // fetch() only warms Picasso's cache, so the images are ready when rows bind
                // later.
                Picasso.with(getApplicationContext()).load(adventure.getKeyImageUrl()).fetch();
            }
        }

        @Override
        public LabViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.labimport_item, parent, false);
            final LabViewHolder labViewHolder = new LabViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An adventure with no geocache summaries has nothing to import, so the click
                    // is ignored.
                    if (labs.get(labViewHolder.getAdapterPosition()).getGeocacheSummaries().size() == 0) {
                        return;
                    }
                    // The adventure title is copied onto the first summary before the import, so
                    // that geocache's model carries it into saveGeocache.
                    labs.get(labViewHolder.getAdapterPosition()).getGeocacheSummaries().get(0)
                            .setAdventureTitle(labs.get(labViewHolder.getAdapterPosition()).getTitle());
                    confirmImport(LabImportActivity.this, labs.get(labViewHolder.getAdapterPosition()),
                            labs.get(labViewHolder.getAdapterPosition()).getId(), importListener);
                }
            });
            return labViewHolder;
        }

        @Override
        public void onBindViewHolder(LabViewHolder holder, int position) {
            holder.nameView.setText(labs.get(position).getTitle());
            holder.infoView.setText(getString(R.string.X_caches, labs.get(position).getTotalGeocachesCount()));
            Picasso.with(getApplicationContext()).load(labs.get(position).getKeyImageUrl())
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return labs.size();
        }
    }

    /**
     * Each pattern captures in group 1 a 36-character id in the 8-4-4-4-12 shape of a UUID and
     * matches case-insensitively.
     */
    private static final Pattern ADVENTURE_DETAILS_PATTERN = Pattern.compile("https://labs\\.geocaching\\.com/Adventures/Details/(.{8}-.{4}-.{4}-.{4}-.{12})", Pattern.CASE_INSENSITIVE);
    private static final Pattern ADVENTURE_ID_PATTERN = Pattern.compile("https://labs\\.geocaching\\.com/.*\\?adventureId=(.{8}-.{4}-.{4}-.{4}-.{12})", Pattern.CASE_INSENSITIVE);
    private static final Pattern GPX_DETAILS_PATTERN = Pattern.compile("https://labs\\.geocaching\\.com/Adventures/DetailsAsGpx/(.{8}-.{4}-.{4}-.{4}-.{12})", Pattern.CASE_INSENSITIVE);
    private static final Pattern REPORT_PATTERN = Pattern.compile("https://labs\\.geocaching\\.com/Adventures/Report/(.{8}-.{4}-.{4}-.{4}-.{12})", Pattern.CASE_INSENSITIVE);
    private static final Pattern LOGIN_REPORT_PATTERN = Pattern.compile("https://labs\\.geocaching\\.com/login\\?ReturnUrl=%2fadventures%2freport%2f(.{8}-.{4}-.{4}-.{4}-.{12})", Pattern.CASE_INSENSITIVE);
    /**
     * The patterns are tried in this order, and both startLabImport and fetchAdventureFromUrl act
     * on the first match.
     */
    private static final Pattern[] URL_PATTERNS = new Pattern[]{
            ADVENTURE_DETAILS_PATTERN,
            ADVENTURE_ID_PATTERN,
            GPX_DETAILS_PATTERN,
            REPORT_PATTERN,
            LOGIN_REPORT_PATTERN,
    };
    /**
     * Shows a success snackbar whose action opens the new database in the cache list and finishes
     * this activity.
     */
    private LabImportResultListener importListener = new LabImportResultListener() {
        public void onLabImported(final String dbName) {
            SnackbarManager.show(Snackbar.with((Context) LabImportActivity.this)
                    .text(R.string.lab_downloaded_successfull)
                    .actionLabel(R.string.open_db)
                    .actionColor(ThemeUtils.getAccentColor())
                    .actionListener(snackbar -> {
                        snackbar.animation(false);
                        LabImportActivity.openCacheList(LabImportActivity.this, dbName);
                    }));
        }
    };

    @InjectView(id = android.R.id.list)
    private RecyclerView labList;

    @InjectView(id = R.id.emptyview)
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_labimport);

        labList.setHasFixedSize(true);
        labList.setLayoutManager(new LinearLayoutManager(this));

        // This is the same file doRefresh writes, so a list downloaded earlier shows without a
        // network call.
        File cache = new File(this.getExternalCacheDir(), "labs.cache.v2");
        // Any exception while reading or parsing falls back to a network refresh. An empty cached
        // list leaves the empty view in place and does not trigger a refresh.
        try {
            String json = FileUtils.readFileToString(cache);

            List<AdventureModel> labs = new GsonProvider().getGson().fromJson(json, new TypeToken<List<AdventureModel>>() {
            }.getType());

            if (labs.size() > 0) {
                LabAdapter adapter = new LabAdapter(labs);
                labList.setAdapter(adapter);
                emptyView.setVisibility(View.INVISIBLE);
                labList.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
            doRefresh(null);
        }
    }

    @Override
    protected void onDestroy() {
        SubscriptionHelper.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing clears SubscriptionHelper as well, so a refresh or import still in flight is
        // dropped as soon as the activity leaves the foreground, not only when it is destroyed.
        SubscriptionHelper.clear();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The items are added without ids, so onOptionsItemSelected tells them apart by their
        // titles.
        menu.add(getString(R.string.refresh_labcaches)).setIcon(new IconicsDrawable(this, GCDroidFont.Icon.gcd_refresh).color(MainApplication.getThemeColor(R.attr.theme_toolbar_text_color)).actionBar()).setShowAsAction(2);
        menu.add(getString(R.string.add_via_url)).setIcon(new IconicsDrawable(this, GCDroidFont.Icon.gcd_add).color(MainApplication.getThemeColor(R.attr.theme_toolbar_text_color)).actionBar()).setShowAsAction(2);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Compares against the same string resources that were used when the items were added.
        if (item.getTitle().equals(getString(R.string.refresh_labcaches))) {
            doRefresh(null);
            return true;
        }
        if (item.getTitle().equals(getString(R.string.add_via_url))) {
            new MaterialDialog.Builder(this)
                    .cancelable(true)
                    .title(R.string.url_lab_caches)
                    .input("https://labs.geocaching.com/\u2026", null, (dialog, input) -> {
                        if (input == null || input.length() == 0)
                            return;
                        // LabImportResetAction has an empty cancel handler, so cancellation or an
                        // error needs no follow-up in this activity.
                        startLabImport(LabImportActivity.this, input.toString(), importListener, new LabImportResetAction());
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static final class LabImportResetAction implements LabImportCallbackHolder
    {
        @Override
        public void onLabCancelled()
        {
        }

        private LabImportResetAction()
        {
        }
    }

    /**
     * Lets a caller react when an import ends without success. doImport calls it from the loading
     * dialog's cancel and from the dismissal of the error dialog.
     */
    public interface LabImportCallbackHolder
    {
        void onLabCancelled();
    }

    /**
     * Receives the sanitized database name once every geocache summary of the adventure has been
     * passed to saveGeocache.
     */
    public interface LabImportResultListener {
        void onLabImported(String dbName);
    }

    /**
     * The view argument is unused, and the callers in this class pass null.
     */
    public void doRefresh(View view) {
        LoadingDialog dialog = LoadingDialog.show(this, getString(R.string.labcaches), getString(R.string.lab_searching_labs), true, true, new CancelLabListener());
        LabService labService = LabApiFactory.create(LabService.class);
        // Both the request and the mapping run on IO threads; only the parsed list is delivered on
        // the main thread.
        Observable<List<AdventureModel>> request = labService.listAdventures()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map((com.google.gson.JsonElement json) -> {
                    // keep a copy of the list for the next start
                    try {
                        // The raw JSON is cached before it is parsed, and a failed write is
                        // ignored so the list can still be shown.
                        FileUtils.writeBytes(json.toString().getBytes(), new File(getExternalCacheDir(), "labs.cache.v2"));
                    } catch (Exception ignored) {
                    }
                    List<AdventureModel> labs = new GsonProvider().getGson().fromJson(json, new TypeToken<List<AdventureModel>>() {
                    }.getType());
                    return labs;
                })
                .observeOn(AndroidSchedulers.mainThread());
        SubscriptionHelper.add(request.subscribe((List<AdventureModel> labs) -> {
            // An empty result leaves the current list and the empty view as they are.
            if (labs.size() > 0) {
                LabAdapter adapter = new LabAdapter(labs);
                labList.setAdapter(adapter);
                emptyView.setVisibility(View.INVISIBLE);
                labList.setVisibility(View.VISIBLE);
            }
        }, (Throwable error) -> {
            // The loading dialog closes here on error and through dialog::dismiss on completion;
            // delivering a list alone does not close it.
            dialog.dismiss();
            SnackbarManager.show(Snackbar.with((Context) this)
                    .text(R.string.lab_error_loading_list_lab_caches)
                    .color(ThemeUtils.getErrorColor()));
        }, dialog::dismiss));
    }

    /**
     * Cancelling the refresh dialog clears SubscriptionHelper, which drops the pending refresh.
     */
    private static final class CancelLabListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            SubscriptionHelper.clear();
        }

        private CancelLabListener() {
        }
    }

    /**
     * The database name is the sanitized adventure title. If a database with that name can already
     * be opened, the user chooses to overwrite it, open it or decline; declining finishes the
     * activity only when it is a LoadExternalCacheActivity. Otherwise the import starts at once.
     */
    private static void confirmImport(final Activity activity, final AdventureModel adventure, final UUID id, final LabImportResultListener importListener) {
        final String dbName = CacheDatabase.sanitizeFileName(adventure.getTitle());

        if (CacheStore.isOpenable(dbName)) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.lab_do_you_want_dl_lab_list_title)
                    .content(R.string.overwrite_existing_db)
                    .neutralText(R.string.open_db)
                    .negativeText(R.string.no)
                    .positiveText(R.string.yes)
                    .onNegative((dialog, which) -> {
                        if (activity instanceof LoadExternalCacheActivity) {
                            activity.finish();
                        }
                    })
                    .onPositive((dialog, which) -> doImport(dbName, id, adventure, importListener))
                    .onNeutral((dialog, which) -> openCacheList(activity, dbName))
                    .show();
        } else {
            doImport(dbName, id, adventure, importListener);
        }
    }

    private static void doImport(String dbName, UUID adventureId, AdventureModel adventure, LabImportResultListener importListener) {
        // The database is created before any geocache is saved into it, and the listener fires
        // only after the loop has finished.
        CacheDatabase.createDatabase(dbName, true);
        for (int i = 0; i < adventure.getGeocacheSummaries().size(); i++) {
            saveGeocache(dbName, adventureId, adventure.getGeocacheSummaries().get(i), adventure);
        }
        importListener.onLabImported(dbName);
    }

    private static void saveGeocache(String dbName, UUID adventureId, GeocacheModel geocacheModel, AdventureModel adventure) {
        // The code is derived from the string hash of the geocache id, made non-negative, encoded
        // with GcCodeEncoder and stripped of its first two characters, then prefixed with LB, so
        // the same id always yields the same code.
        int codeId = Math.abs(geocacheModel.getId().toString().hashCode());
        // Only public adventures get the loggable status, and it is set before the model is
        // serialized into longDescription.
        if (adventure.getVisibility() == AdventureModel.Visibility.PUBLIC) {
            geocacheModel.setPlayableStatus(GeocacheSummaryModel.PlayableStatus.ACTIVE_LOGGABE);
        }
        // This must come before buildAdventureJson, which calls toString on the adventure id.
        geocacheModel.setAdventureId(adventureId);
        Geocache geocache = new Geocache(dbName);
        geocache.type = CacheType.LAB;
        geocache.name = geocacheModel.getTitle();
        geocache.geocacheNote = buildAdventureJson(geocacheModel);
        geocache.code = "LB" + GcCodeEncoder.encode(codeId).substring(2);
        if (geocacheModel.getLocation() != null) {
            geocache.coordinates = new int[2];
            // Coordinates are stored as microdegrees truncated toward zero: a latitude of
            // 52.5123456 becomes 52512345. A missing location gives 0, 0.
            geocache.coordinates[0] = (int) (geocacheModel.getLocation().getLatitude() * 1E6);
            geocache.coordinates[1] = (int) (geocacheModel.getLocation().getLongitude() * 1E6);
        } else {
            geocache.coordinates = new int[]{0, 0};
        }
        // longDescription holds the whole model as JSON, and shortDescription holds that model's
        // class name alongside it.
        geocache.longDescription = new GsonProvider().getGson().toJson(geocacheModel);
        geocache.shortDescription = geocacheModel.getClass().getName();
        geocache.found = geocacheModel.isIsComplete();
        geocache.clearIconCache();
    }

    /**
     * Locale.US keeps the dot as the decimal separator whatever the device locale, and %f writes
     * six decimals, so a latitude of 52.5 appears as 52.500000. A missing location writes zero for
     * both coordinates.
     */
    private static String buildAdventureJson(GeocacheModel geoCache) {
        String json = "{"
                + "\"GeocacheId\": \"%s\","
                + "\"AdventureId\": \"%s\","
                + "\"FindCode\": \"%s\","
                + "\"Location\": {"
                + "\"Latitude\": %f,"
                + "\"Longitude\": %f,"
                + "\"Altitude\": 0"
                + "}"
                + "}";
        return String.format(Locale.US, json, geoCache.getId(),
                geoCache.getAdventureId().toString(), "####",
                geoCache.getLocation() == null ? 0D : geoCache.getLocation().getLatitude(),
                geoCache.getLocation() == null ? 0D : geoCache.getLocation().getLongitude());
    }

    /**
     * A non-null input is resolved over the network; otherwise adventureId is used. Cancel and
     * error both end in callback.onLabCancelled. A NotAuthenticatedException gets the sign-in message, and
     * every other error gets the generic one.
     */
    private static void doImport(final Activity activity, final UUID adventureId, final String input, final LabImportResultListener importListener, final LabImportCallbackHolder callback) {
        // Cancelling the loading dialog drops the request and reports the cancellation to the
        // callback.
        LoadingDialog dialog = LoadingDialog.show(activity, "", activity.getString(R.string.X_please_wait, activity.getString(R.string.loading_lab_caches)), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SubscriptionHelper.clear();
                callback.onLabCancelled();
            }
        });
        Observable<Pair<AdventureModel, UUID>> resp;
        if (input != null) {
            resp = fetchAdventureFromUrl(input);
        } else  {
            resp = fetchAdventure(adventureId);
        }
        // A successful fetch goes through confirmImport, which may still show the overwrite
        // question; the loading dialog closes on completion through dialog::dismiss.
        SubscriptionHelper.add(resp.subscribe((Pair<AdventureModel, UUID> pair) -> confirmImport(activity, pair.first, pair.second, importListener),
                (Throwable error) -> {
                    dialog.dismiss();
                    String message = error instanceof LabUtils.NotAuthenticatedException
                            ? activity.getString(R.string.need_to_be_signed_in)
                            : activity.getString(R.string.lab_error_loading_list_lab_caches);
                    new MaterialDialog.Builder(activity)
                            .title(activity.getString(R.string.error))
                            .content(message)
                            .positiveText(R.string.ok)
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .dismissListener((DialogInterface.OnDismissListener) di -> callback.onLabCancelled())
                            .show();
                }, dialog::dismiss));
    }

    private static Observable<Pair<AdventureModel, UUID>> fetchAdventure(final UUID adventureId) {
        // The id passed in is paired with the fetched model, so both fetch paths deliver the same
        // shape to doImport.
        return LabApiFactory.create(LabService.class)
                .getAdventure(adventureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((AdventureModel adventure) -> new Pair<>(adventure, adventureId));
    }

    private static Observable<Pair<AdventureModel, UUID>> fetchAdventureFromUrl(final String url) {
        return Observable.create((ObservableEmitter<Response> emitter) -> {
                    Call call = new HttpRequest().setUrl(url).buildCall();
                    // On disposal RxJava runs this cancellable, which is given the call.
                    emitter.setCancellable(new CancelCallAction(call));
                    try {
                        emitter.onNext(call.execute());
                        emitter.onComplete();
                    } catch (Exception e) {
                        // an IOException caused by cancelling the call is not reported
                        if (!emitter.isDisposed() && (!call.isCanceled() || !(e instanceof IOException))) {
                            emitter.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                // the URL after following redirects
                .map((Response response) -> response.request().url().toString())
                .map((String location) -> {
                    // Uses the same patterns and order as startLabImport, and the id is lowercased
                    // before UUID.fromString parses it.
                    for (Pattern p : URL_PATTERNS) {
                        Matcher m = p.matcher(location);
                        if (m.find()) {
                            return UUID.fromString(m.group(1).toLowerCase());
                        }
                    }
                    // A final URL that matches none of the patterns ends in doImport's error
                    // dialog with the generic message.
                    throw new LabUtils.NotALabUrlException();
                })
                .map((UUID id) -> new Pair<>(LabApiFactory.create(LabService.class).getAdventure(id).blockingFirst(), id))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Public entry point that other activities can also call. A URL that matches a pattern is
     * imported directly by its id, with no extra request; any other URL is requested first so that
     * redirects can lead to a lab URL. For example, an ADVENTURE_DETAILS_PATTERN URL with an
     * uppercase id imports that id in lowercase.
     */
    public static void startLabImport(Activity activity, String url, LabImportResultListener importListener, LabImportCallbackHolder callback) {
        boolean hasMatch = false;
        Pattern[] patterns = URL_PATTERNS;
        int len = patterns.length;

        int i = 0;
        while (i < len) {
            Pattern p = patterns[i];
            // After the first match the remaining patterns are skipped, so at most one import
            // starts.
            if (!hasMatch) {
                Matcher m = p.matcher(url);
                if (m.find()) {
                    hasMatch = true;
                    doImport(activity, UUID.fromString(m.group(1).toLowerCase()), null, importListener, callback);
                }
            }
            i++;
        }

        // not a known lab URL: resolve it first
        if (!hasMatch) {
            doImport(activity, null, url, importListener, callback);
        }
    }

    private static void openCacheList(Activity activity, String dbName) {
        // The success snackbar is dismissed before switching to the cache list for dbName, and the
        // calling activity is then finished.
        SnackbarManager.dismiss();
        activity.startActivity(new Intent(activity, CacheListActivity.class)
                .putExtra("com.evrevia.extra.database", dbName));
        activity.finish();
    }

    /**
     * Cancelling a call that is executing makes call.execute throw an IOException, which
     * fetchAdventureFromUrl does not report.
     */
    static void cancelCall(Call call) {
        call.cancel();
    }

    /**
     * Drops any import still running (on sign-out).
     */
    public static void resetImport() {
        SubscriptionHelper.clear();
    }

}
