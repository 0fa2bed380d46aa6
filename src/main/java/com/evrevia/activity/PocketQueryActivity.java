/*
 * Lists the user's pocket queries from the live API, lets the user sort them, and downloads a
 * chosen one as a zip that is handed to the import screen. doRefresh runs ListPocketQueries on a
 * background executor and parses each JSON entry into a PocketQuery. An entry counts as downloaded
 * when the timestamp stored under its guid matches its lastGenerated time. The parsed list goes
 * into a fresh ArrayAdapter, which is then sorted by sortMode. A click asks for confirmation, then
 * a worker thread downloads into a temp file while DownloadHandler turns progress messages into
 * dialog text; on success the timestamp is saved and ImportFileActivity starts on the UI thread. A
 * static runningInstance lets other code check whether the screen is open, or close it.
 */
package com.evrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.actions.ImportFileActivity;
import com.evrevia.activity.base.BaseListActivity;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.live.DownloadPocketQuery;
import com.evrevia.api.live.ListPocketQueries;
import com.evrevia.service.ServiceMessages;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.FileUtils;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;
import com.evrevia.util.WeakHandler;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PocketQueryActivity
        extends BaseListActivity {

    /**
     * Set in onCreate and cleared in onDestroy or clearState; isActive and clearState read it, so
     * it holds at most one instance and a later onCreate overwrites an earlier one.
     */
    private static Activity runningInstance;
    /**
     * Sort id applied again after every refresh; it starts as name order and sortBy overwrites it.
     */
    @Persisted
    private Integer sortMode = R.id.action_sort_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pocketquery);
        // The empty view shows while the list has no rows, including before the first refresh
        // finishes.
        getListView().setEmptyView(findViewById(R.id.emptyview));
        doRefresh();
        runningInstance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        runningInstance = null;
    }

    /**
     * Maps each query guid to the lastGenerated time in milliseconds of its last successful
     * download; handleResult reads it and the download thread writes it.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("pocketqueries", MODE_PRIVATE);
    }

    /**
     * True from onCreate until onDestroy or clearState.
     */
    public static boolean isActive() {
        return runningInstance != null;
    }

    /**
     * Clears the reference at once, so isActive reports false even before the finished activity's
     * onDestroy runs.
     */
    public static void clearState() {
        if (runningInstance != null) {
            runningInstance.finish();
            runningInstance = null;
        }
    }

    /**
     * Stores the id first, so an id outside the three cases is kept but sorts nothing;
     * ArrayAdapter.sort reorders the rows in place and refreshes the list. An adapter must already
     * be set, which the callers ensure by calling only after a refresh or from the sort menu.
     */
    private void sortBy(int id) {
        sortMode = id;
        switch (id) {
            case R.id.action_sort_name:
                ((ArrayAdapter<PocketQuery>) getListAdapter()).sort(PocketQuery.byName);
                break;
            case R.id.action_sort_date:
                ((ArrayAdapter<PocketQuery>) getListAdapter()).sort(PocketQuery.byDate);
                break;
            case R.id.action_sort_size:
                ((ArrayAdapter<PocketQuery>) getListAdapter()).sort(PocketQuery.bySize);
                break;
        }
    }

    /**
     * Each call starts a new task that builds a new adapter, replacing the whole list; the loading
     * dialog is created when the task object is built and dismissed first thing in handleResult.
     */
    private void doRefresh() {
        new AsyncTask<Void, Object, Object>() {
            final LoadingDialog dialog = LoadingDialog.create(PocketQueryActivity.this, "", getString(R.string.refreshing_pqs_please_wait), true);

            @Override
            protected Object doInBackground(Void... voids) {
                // Returns the ApiResult typed as Object; onPostExecute casts it back on the UI
                // thread.
                return fetchQueries(voids);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResult) o);
            }

            protected ApiResult fetchQueries(Void... voids) {
                return ListPocketQueries.requireAccessToken();
            }

            protected void handleResult(ApiResult result) {
                dialog.dismiss();
                // Only the message "OK" counts as success, and then data holds a JsonArray of
                // query objects; any other message goes into a toast and the current list stays as
                // it was.
                if (result.message.equals("OK")) {
                    JsonArray jqs = (JsonArray) result.data;
                    final List<PocketQuery> parsed = new ArrayList<PocketQuery>();
                    for (int i = 0; i < jqs.length(); i++) {
                        // A bad entry is logged and skipped so the other entries still appear.
                        try {
                            PocketQuery query = PocketQuery.fromJson((JsonObject) jqs.get(i));
                            // A guid never downloaded reads -1, which never equals a real time. If
                            // the query was downloaded when generated at time T, the stored value
                            // is T; once it is regenerated at T2, the values differ and the marker
                            // is hidden again.
                            query.downloaded = getPrefs().getLong(query.guid, -1) == query.lastGenerated.getTime();
                            parsed.add(query);
                        } catch (Exception e) {
                            TraceLog.logException(e);
                        }
                    }
                    // The rows read this array by position rather than through getItem.
                    final PocketQuery queries[] = parsed.toArray(new PocketQuery[parsed.size()]);
                    ArrayAdapter<PocketQuery> adapter = new ArrayAdapter<PocketQuery>(PocketQueryActivity.this, 0, queries) {

                        // Created on the first getView call and reused for every later row.
                        private LayoutInflater inflater = null;

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (inflater == null) {
                                inflater = LayoutInflater.from(getContext());
                            }
                            if (position > getCount()) {
                                return null;
                            }
                            View rowView;
                            // A recycled row is reused as is; every field below is reset, so
                            // nothing from its previous query remains.
                            if (convertView != null) {
                                rowView = convertView;
                            } else {
                                rowView = inflater.inflate(R.layout.listitem_pocketquery, null);
                            }
                            // BOOKMARK and USERROUTE get their own icons; NORMAL and any type that
                            // fromValue maps to NORMAL get the default icon.
                            if(queries[position].searchType.equals(PocketQuery.SearchType.BOOKMARK)) {
                                ((ImageView) rowView.findViewById(R.id.icon_filetype)).setImageDrawable(DrawableCache.get(ThemeUtils.getThemedDrawable(R.drawable.pq_bookmark_dark)));
                            } else if(queries[position].searchType.equals(PocketQuery.SearchType.USERROUTE)) {
                                ((ImageView) rowView.findViewById(R.id.icon_filetype)).setImageDrawable(DrawableCache.get(ThemeUtils.getThemedDrawable(R.drawable.pq_route_dark)));
                            } else {
                                ((ImageView) rowView.findViewById(R.id.icon_filetype)).setImageDrawable(DrawableCache.get(ThemeUtils.getThemedDrawable(R.drawable.pq_normal_dark)));
                            }
                            ((TextView) rowView.findViewById(R.id.txt_filename)).setText(queries[position].name);
                            // INVISIBLE rather than GONE keeps the label's space reserved in the
                            // row.
                            if (queries[position].downloaded) {
                                rowView.findViewById(R.id.txt_downloaded).setVisibility(View.VISIBLE);
                            } else {
                                rowView.findViewById(R.id.txt_downloaded).setVisibility(View.INVISIBLE);
                            }
                            ((TextView) rowView.findViewById(R.id.txt_fileinfo)).setText(getResources().getQuantityString(R.plurals.cache_X, queries[position].pqCount, queries[position].pqCount) + " \u00b7 " + FileUtils.formatSize(queries[position].fileSize));
                            ((TextView) rowView.findViewById(R.id.txt_filedate)).setText(DateFormatter.formatMediumDateTime(queries[position].lastGenerated));
                            return rowView;
                        }
                    };
                    // The adapter is installed before sortBy, which casts getListAdapter and sorts
                    // it.
                    setListAdapter(adapter);
                    sortBy(sortMode);
                } else {
                    // The error string receives the API's message as its argument.
                    Toast.makeText(PocketQueryActivity.this, getString(R.string.error_updating_pqs, result.message), Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Confirms with a yes/no dialog, then downloads on a background thread named PQThread so the
     * UI thread is not blocked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (!(getListAdapter().getItem(position) instanceof PocketQuery)) return;
        final PocketQuery query = (PocketQuery) getListAdapter().getItem(position);
        new MaterialDialog.Builder(PocketQueryActivity.this).content(R.string.you_want_to_download_this_pq).negativeText(R.string.no).positiveText(R.string.yes).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                final LoadingDialog progress = LoadingDialog.create(PocketQueryActivity.this, "", getString(R.string.starting_download_please_wait), true);
                progress.setProgressStyle(1);
                progress.show();
                // Built on the UI thread, so its messages are handled there even though the
                // Messenger is used from the worker thread.
                final DownloadHandler handler = new DownloadHandler(progress);
                new Thread(new Runnable() {
                    public void run() {
                        ApiResult result = null;
                        // The temp file is named after the guid. An old copy is deleted first; if
                        // that fails, it is only marked for deletion when the process exits, and
                        // the download still targets the same path.
                        final File target = StorageDirs.getTempFile(query.guid + ".zip");
                        if (target.exists()) {
                            if (!target.delete()) {
                                target.deleteOnExit();
                            }
                        }
                        try {
                            result = DownloadPocketQuery.download(query.guid, new Messenger(handler), target);
                            // Reset only after download returns normally; the catch branch below
                            // does not reset it.
                            GcApiClient.progressMessenger = null;
                            progress.dismiss();
                            // On "OK" the query is marked, its lastGenerated time saved under its
                            // guid, and the list refresh and import run on the UI thread; any
                            // other result just closes the progress dialog.
                            if (result.message.equals("OK")) {
                                query.downloaded = true;
                                getPrefs().edit().putLong(query.guid, query.lastGenerated.getTime()).apply();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ((ArrayAdapter<PocketQuery>) getListAdapter()).notifyDataSetChanged();
                                        // The import screen gets the downloaded zip as a file URI
                                        // in the intent data.
                                        Intent importIntent = new Intent(PocketQueryActivity.this, ImportFileActivity.class);
                                        importIntent.setData(Uri.fromFile(target));
                                        startActivity(importIntent);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A failure is only logged and the dialog closed; the user sees no
                            // error message.
                            TraceLog.logException(e);
                            progress.dismiss();
                        }
                    }
                }, "PQThread").start();
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_pocketqueries, menu);
        // The sort item's visibility is checked only when the menu is built; it is hidden while no
        // adapter exists.
        if(getListAdapter() == null) {
            menu.findItem(R.id.action_sort).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three sort ids go to sortBy, refresh reruns doRefresh, and any other item returns
        // false so it is handled elsewhere.
        switch (item.getItemId()) {
            case R.id.action_sort_name:
            case R.id.action_sort_date:
            case R.id.action_sort_size:
                sortBy(item.getItemId());
                return true;
            case R.id.action_refresh:
                doRefresh();
                return true;
            default:
                return false;
        }
    }

    /**
     * LONG_MESSAGE carries the total size as a Long and INT_MESSAGE the bytes read so far as an
     * Integer. Progress shows as read over total, so the total must arrive first or the text shows
     * zero for it. Example: after LONG_MESSAGE with 2097152 and INT_MESSAGE with 524288, the text
     * shows both values formatted by FileUtils.formatSize.
     */
    private static class DownloadHandler extends WeakHandler<LoadingDialog> {

        /**
         * Stays 0 until a LONG_MESSAGE arrives; one handler lasts for one download.
         */
        long totalBytes = 0L;

        public DownloadHandler(LoadingDialog reference) {
            super(reference);
        }

        @Override
        protected void onMessage(LoadingDialog progress, Message msg) {
            switch (msg.what) {
                case ServiceMessages.LONG_MESSAGE: // total size in bytes
                    totalBytes = (Long) msg.obj;
                    break;
                case ServiceMessages.INT_MESSAGE: // bytes downloaded so far
                    int bytesRead = (Integer) msg.obj;
                    progress.setMessage(progress.getContext().getString(R.string.downloaded_X_Y, FileUtils.formatSize(bytesRead), FileUtils.formatSize(totalBytes)));
                    break;
            }
        }
    }

    /**
     * One row's data, parsed by fromJson, plus the downloaded flag set by the activity.
     */
    private static class PocketQuery {

        String name;
        int pqCount;
        String guid;
        Date lastGenerated;
        long fileSize;
        /**
         * Set in handleResult from the stored timestamp and again after a successful download.
         */
        boolean downloaded = false;
        SearchType searchType;

        /**
         * The name is HTML-decoded, so for example "&amp;" becomes "&". The lastGenerated date is
         * what the row shows and what the downloaded check compares.
         */
        public static PocketQuery fromJson(JsonObject o) throws JSONException {
            PocketQuery query = new PocketQuery();
            query.name = Html.fromHtml(o.getString("Name")).toString();
            query.fileSize = o.getInt("FileSizeInBytes");
            query.pqCount = o.getInt("PQCount");
            // The -0800 and -0700 offsets are replaced by -0000 before parsing
            query.lastGenerated = GcApiClient.parseDate(o.getString("DateLastGenerated").replace("-0800", "-0000").replace("-0700", "-0000"));
            query.guid = o.getString("GUID");
            query.searchType = SearchType.fromValue(o.getInt("PQSearchType"));
            return query;
        }
        /**
         * Maps the numeric PQSearchType onto the three icon kinds.
         */
        private enum SearchType {
            NORMAL(1), BOOKMARK(2), USERROUTE(5);

            private int value;

            SearchType(int value) {
                this.value = value;
            }

            /**
             * Scans every constant in turn; a value with no match, such as 3, falls back to NORMAL
             * rather than failing.
             */
            public static PocketQuery.SearchType fromValue(int value) {
                for(PocketQuery.SearchType enumValue : PocketQuery.SearchType.values()) {
                    if(enumValue.value == value) return enumValue;
                }
                return PocketQuery.SearchType.NORMAL;
            }
        }


        /**
         * Compares lowercased copies so names differing only in case sort together.
         */
        public static final Comparator<PocketQuery> byName = new Comparator<PocketQuery>() {
            @Override
            public int compare(PocketQuery lhs, PocketQuery rhs) {
                return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
            }
        };
        /**
         * Oldest generated query first.
         */
        public static final Comparator<PocketQuery> byDate = new Comparator<PocketQuery>() {
            @Override
            public int compare(PocketQuery lhs, PocketQuery rhs) {
                return lhs.lastGenerated.compareTo(rhs.lastGenerated);
            }
        };
        /**
         * Ascending by pqCount, the cache count shown in each row, with an explicit three-way
         * compare.
         */
        public static final Comparator<PocketQuery> bySize = new Comparator<PocketQuery>() {
            @Override
            public int compare(PocketQuery lhs, PocketQuery rhs) {
                return lhs.pqCount < rhs.pqCount ? -1 : lhs.pqCount == rhs.pqCount ? 0 : 1;
            }
        };

    }

}
