/*
 * Searches for caches near the last recorded location, stores every result as the new contents of
 * the "sqlite_internal_live" database and reports how many were found. doInBackground passes its
 * arguments to countSearchCaches, which calls SearchGeocachesNear, parses each returned JSON
 * object into a Geocache, then purges and bulk-inserts the live database through the in-process
 * content provider.
 */
package com.evrevia.cache.task;

import android.content.ContentProviderClient;
import android.content.Context;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.api.ApiResult;
import com.evrevia.api.live.SearchGeocachesNear;
import com.evrevia.sync.progress.MessengerProgressTask;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.geocache.Geocache;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.util.Vector;

public class SearchCachesCountTask extends MessengerProgressTask {

    public SearchCachesCountTask(Context context) {
        super(context, context.getString(R.string.searching_for_caches));
    }

    @Override
    protected Integer doInBackground(Object... position) {
        return countSearchCaches(position);
    }

    /**
     * position[0] is passed as a string, together with LocationService.lastLocation, to
     * searchNear. The result is the number of results parsed, for example 5 when the response
     * array holds five objects; null means the response carried no data or an exception was caught
     * and logged.
     */
    protected Integer countSearchCaches(Object... position) {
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
            ApiResult res = SearchGeocachesNear.searchNear(LocationService.lastLocation, position[0].toString());
            // This return comes before the purge, so missing data keeps the previous live entries;
            // an empty array, by contrast, still reaches the reset and returns 0.
            if (res.data == null) return null;

            JsonArray elements = (JsonArray) res.data;

            // All results are parsed before anything is written, so an exception on any one of
            // them aborts the task before the database is reset.
            Vector<Geocache> resultList = new Vector<Geocache>();

            for (int i = 0; i < elements.size(); i++) {
                JsonObject element = (JsonObject) elements.get(i);
                Geocache gc = new Geocache("sqlite_internal_live");
                gc.parseDetails(element);
                resultList.add(gc);
            }

            //Purge Live-Database
            gcd_c.resetCacheDatabase(GCDContentProvider.buildCacheUri("sqlite_internal_live"));

            //save new entries to db
            gcd_c.bulkInsertCaches(GCDContentProvider.buildCacheUri("sqlite_internal_live"), resultList);

            return elements.size();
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
