/*
 * Runs a geocache search with the given options on a background thread and refills the live cache
 * table with its results. After the table is cleared and the first page inserted, a search with a
 * viewport keeps requesting more pages while each page comes back full. The message of the last
 * request is returned and shown in a long toast, or a generic done text when there is no message.
 */
package com.evrevia.cache.task;

import android.content.ContentProviderClient;
import android.content.Context;
import android.widget.Toast;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.api.ApiResult;
import com.evrevia.api.live.LoadMoreGeocaches;
import com.evrevia.api.live.SearchGeocaches;
import com.evrevia.api.live.SearchGeocaches.SearchOptions;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.geocache.Geocache;
import com.evrevia.sync.progress.MessengerProgressTask;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.util.Vector;

public class CacheRefreshTask extends MessengerProgressTask {

	public CacheRefreshTask(Context context) {
		super(context, context.getString(R.string.downloading_caches));
	}

	@Override
	protected Object doInBackground(Object... params) {
		return syncCaches(params);
	}

	protected String syncCaches(Object... params) {
		// Null params return null, which shows the done toast.
		if (params == null)
			return null;
		SearchOptions options = (SearchOptions) params[0];

		ApiResult result = null;
		ContentProviderClient client = null;

		try {
			client = MainApplication.getAppContentResolver().acquireContentProviderClient(GCDContentProvider.buildCacheUri("sqlite_internal_live"));
			GCDContentProvider prov = (GCDContentProvider) client.getLocalContentProvider();

			result = SearchGeocaches.search(options);

			if (result.data != null) {
				// The table is cleared first, so only this search's caches remain.
				prov.resetCacheDatabase(GCDContentProvider.buildCacheUri("sqlite_internal_live"));

				int inserted = insertCaches(prov, result.data);
				if (options.getViewport() != null) {

					// keep loading while full pages come back
					if (inserted == options.getMaxPerPage()) {

						do {
							result = LoadMoreGeocaches.loadMore(options.getMaxPerPage(), options.getLogCount(), options.isLiteSearch());
							// Reset to zero so that a page without data ends the loop.
							inserted = 0;
							if (result.data != null)
								inserted = insertCaches(prov, result.data);
						} while (inserted == options.getMaxPerPage());
					}
				}
			} else {
				// Both branches reset the table, so a search without data leaves the live table
				// empty.
				if (result.message.startsWith("StatusCode = 0"))
					prov.resetCacheDatabase(GCDContentProvider.buildCacheUri("sqlite_internal_live"));
				else
					prov.resetCacheDatabase(GCDContentProvider.buildCacheUri("sqlite_internal_live"));
			}

		} catch (Exception x) {
			TraceLog.logException(x);

		} finally {

			if (client != null) {
				client.release();
			}
		}
		// This is the message of the last request made, which may come from a load-more page
		// rather than the first search.
		return result != null ? result.message : null;
	}

	/**
	 * Parses each JSON object on the page into a live Geocache and inserts them all in one bulk
	 * call. It returns the page length, which decides whether more pages are requested.
	 */
	private int insertCaches(GCDContentProvider provider, Object data) throws JSONException {
		JsonArray array = (JsonArray) data;
		Vector<Geocache> caches = new Vector<Geocache>();
		for (int i = 0; i < array.length(); i++) {
			JsonObject g = (JsonObject) array.get(i);
			Geocache cache = new Geocache("sqlite_internal_live");
			cache.parseDetails(g);
			caches.add(cache);
		}

		provider.bulkInsertCaches(GCDContentProvider.buildCacheUri("sqlite_internal_live"), caches);
		return array.length();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		Toast.makeText(MainApplication.getAppContext(), (result == null) ? MainApplication.getAppContext().getString(R.string.done) : result.toString(), Toast.LENGTH_LONG)
				.show();
		progressDialog.dismiss();

	}
}
