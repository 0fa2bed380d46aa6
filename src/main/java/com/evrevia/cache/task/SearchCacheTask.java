/*
 * Looks up one cache by its code, replaces the contents of the "sqlite_internal_live" database
 * with that single cache, and returns it. doInBackground forwards its arguments to searchCache,
 * which asks SearchGeocaches for at most one result, parses it into a Geocache and writes it
 * through the in-process content provider before returning it.
 */
package com.evrevia.cache.task;

import android.content.ContentProviderClient;
import android.content.Context;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.api.ApiResult;
import com.evrevia.api.live.SearchGeocaches;
import com.evrevia.sync.progress.MessengerProgressTask;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.geocache.Geocache;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.util.Vector;

public class SearchCacheTask extends MessengerProgressTask {

    public SearchCacheTask(Context context) {
        super(context, context.getString(R.string.searching_for_cache));
    }

    @Override
    protected Geocache doInBackground(Object... args) {
        return searchCache(args);
    }

    /**
     * cacheCode[0] is converted with toString, so any object whose string form is the cache code
     * can be passed. Returns null when the response has no data or any step throws; the finally
     * block releases the provider client in every case.
     */
    protected Geocache searchCache(Object... cacheCode) {
        ContentProviderClient client = null;
        try {
            // First obtain the provider, using its content URI
            client = MainApplication.getAppContentResolver().acquireContentProviderClient(GCDContentProvider.buildCacheUri("sqlite_internal_live"));

			/*
             * Because this provider lives in the same process as the provider
			 * accessor, the following call returns a reference to the actual
			 * GCDContentProvider object.
			 */

            GCDContentProvider gcd_c = (GCDContentProvider) client.getLocalContentProvider();

            //Perform search
            SearchGeocaches.SearchOptions s = new SearchGeocaches.SearchOptions()
                    .setCacheCodes(new String[]{cacheCode[0].toString()})
                    .setMaxPerPage(1)
                    .setLogCount(PreferenceMigrator.getPrefs().getInt(ResourceHelper.PrefKeys.numLogsForRefreshPref, 10));

            // The log count in the search options comes from the numLogsForRefreshPref preference,
            // or 10 if it is unset. A null data field returns null before the live database is
            // purged, so the earlier entries survive.
            ApiResult res = SearchGeocaches.search(s);
            if (res.data == null) return null;
            JsonObject element = ((JsonArray) res.data).getObject(0);

            // The cache is parsed and collected before the purge, so a parsing exception also
            // leaves the old live entries intact; on success the live database is reset and then
            // given this one cache.
            Vector<Geocache> resultList = new Vector<Geocache>();
            Geocache gc = new Geocache("sqlite_internal_live");

            gc.parseDetails(element);
            resultList.add(gc);

            //Purge Live-Database
            gcd_c.resetCacheDatabase(GCDContentProvider.buildCacheUri("sqlite_internal_live"));

            //save new entries to db
            gcd_c.bulkInsertCaches(GCDContentProvider.buildCacheUri("sqlite_internal_live"), resultList);

            return gc;
        } catch (Exception e) {
            TraceLog.logException(e);
            return null;
        } finally {
            if (client != null) {
                client.release();
            }
        }
    }

}
