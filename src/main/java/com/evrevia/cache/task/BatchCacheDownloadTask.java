/*
 * Downloads details for a vector of cache codes in chunks of 50 on a background thread and
 * bulk-inserts the parsed caches into the live cache table through the local content provider.
 * Each code the search returns is removed from the caller's vector once its cache is parsed, so
 * afterwards the vector holds only codes that came back without data. start stores the callback
 * and executes the task, and onPostExecute passes the result, which is null on every path, to that
 * callback on the UI thread.
 */
package com.evrevia.cache.task;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrevia.MainApplication;
import com.evrevia.api.ApiResult;
import com.evrevia.api.live.SearchCodesExcludingUsers;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.geocache.Geocache;
import com.evrevia.sync.ResultCallback;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.util.List;
import java.util.Vector;

public class BatchCacheDownloadTask extends AsyncTask<Object, Object, Object> {

    public BatchCacheDownloadTask(Context context) {
    }

    @Override
    protected Object doInBackground(Object... params) {
        return downloadBatches(params);
    }

    protected Void downloadBatches(Object... params) {
        // params[0] must be a Vector<String>, and it is changed in place.
        Vector<String> geocaches = (Vector<String>) params[0];

        int total = geocaches.size();

        if (total == 0)
            return null;

        Uri url = GCDContentProvider.buildCacheUri("sqlite_internal_live");
        ContentProviderClient client = null;
        try {
            client = MainApplication.getAppContentResolver().acquireContentProviderClient(url);
            GCDContentProvider prov = (GCDContentProvider) client.getLocalContentProvider();
            int i = 0;
            do {
                // With 120 codes that are all returned, i stays 0 and each pass takes the first 50
                // left. If 3 of the first 50 are not returned, i becomes 3 and the next chunk is
                // 3..53 of the 117 still in the vector.
                List<String> list = geocaches.subList(i, Math.min(i + 50, geocaches.size()));
                Vector<Geocache> caches = new Vector<Geocache>();
                ApiResult result = SearchCodesExcludingUsers.searchExcluding(list);
                JsonArray array = (JsonArray) result.data;

                // A null data array inserts nothing, so the whole chunk stays in the vector and i
                // moves past it.
                if (array != null) {
                    for (int k = 0; k < array.length(); k++) {
                        JsonObject g = (JsonObject) array.get(k);
                        Geocache cache = new Geocache("sqlite_internal_live");
                        cache.parseDetails(g);
                        caches.add(cache);
                        // the sub list is a view, so this also removes the code from the source vector
                        list.remove(cache.code);
                    }
                    prov.bulkInsertCaches(url, caches);
                }
                // past the codes not returned; the returned ones have left the vector
                i += list.size();
            } while (i < geocaches.size());

        } catch (Exception x) {
            // Any exception ends the loop, and chunks inserted before it stay in the table.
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
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private ResultCallback listener;

    /**
     * An AsyncTask can execute only once, so call this at most once per instance.
     */
    public void start(ResultCallback listener, Object... params) {
        this.listener = listener;
        this.execute(params);
    }
}
