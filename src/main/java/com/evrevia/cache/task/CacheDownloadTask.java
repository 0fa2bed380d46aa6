/*
 * Replaces a named cache list's table with fresh details for a vector of cache codes, fetched in
 * batches of 50 on a background thread. Each batch is parsed into Geocache objects tagged with the
 * sanitized list name and bulk-inserted through the local content provider. The existing table is
 * reset only after the first batch has been fetched. When no exception occurred, a toast confirms
 * the download before the progress task's own completion runs.
 */
package com.evrevia.cache.task;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.api.ApiResult;
import com.evrevia.api.live.SearchByCacheCodes;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.geocache.Geocache;
import com.evrevia.sync.progress.MessengerProgressTask;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.util.Vector;

public class CacheDownloadTask extends MessengerProgressTask {

    /**
     * Set when any exception stops the download, and it suppresses the success toast.
     */
    private boolean downloadFailed;

    public CacheDownloadTask(Context context) {
        super(context, context.getString(R.string.downloading_caches));
    }

    @Override
    protected Object doInBackground(Object... params) {
        return downloadCaches(params);
    }

    protected Void downloadCaches(Object... params) {
        // params[0] is the code vector, which empties as batches finish, and params[1] is the list
        // name.
        Vector<String> geocaches = (Vector<String>) params[0];
        String listName = (String) params[1];

        // The sanitized name picks the provider URI and tags every parsed cache.
        String sanitizedListName = CacheDatabase.sanitizeFileName(listName);
        ApiResult result = null;

        ContentProviderClient client = null;
        Uri url = GCDContentProvider.buildCacheUri(sanitizedListName);
        try {
            client = MainApplication.getAppContentResolver().acquireContentProviderClient(url);
            GCDContentProvider prov = (GCDContentProvider) client.getLocalContentProvider();

            boolean firstTime = true;
            while (geocaches.size() > 0) {
                Vector<Geocache> caches = new Vector<Geocache>();
                // With 120 codes the batches hold 50, 50 and 20.
                int total = Math.min(geocaches.size(), 50);
                Vector<String> list = new Vector<String>();
                // The batch is copied into its own vector because removing a sublist view from its
                // backing vector would change the view while it is being read.
                list.addAll(geocaches.subList(0, total));
                result = SearchByCacheCodes.searchByCodes(list);
                JsonArray array = (JsonArray) result.data;
                for (int i = 0; i < array.length(); i++) {
                    JsonObject g = (JsonObject) array.get(i);
                    Geocache cache = new Geocache(sanitizedListName);
                    cache.parseDetails(g);
                    caches.add(cache);
                }
                // The reset waits until the first search has returned, so a search that throws
                // first leaves the old list untouched.
                if (firstTime) {
                    prov.resetCacheDatabase(url);
                    firstTime = false;
                }

                prov.bulkInsertCaches(url, caches);
                // removeAll drops every occurrence of each code in the batch, so duplicate codes
                // do not cause an extra pass.
                geocaches.removeAll(list);
            }

        } catch (Exception x) {
            // A missing data array or any failed call ends the loop, and batches stored earlier
            // remain.
            downloadFailed = true;
            TraceLog.logException(x);

        } finally {
            if (client != null) {
                client.release();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (!downloadFailed) {
            Toast.makeText(context, context.getString(R.string.bm_list_downloaded), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }
}
