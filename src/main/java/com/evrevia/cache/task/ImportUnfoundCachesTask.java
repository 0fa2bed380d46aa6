/*
 * Builds a fresh set of unfound caches around a location and stores it as the only contents of the
 * "sqlite_internal_live" cache database. doInBackground hands its arguments to loadUnfoundCaches,
 * which creates a pocket query, gets its caches from GeocachingSession, fetches full details
 * through SearchByCacheCodes, then purges and refills the live database through the in-process
 * content provider. Cancellation is checked between the network steps and is also passed on to the
 * session's pending requests.
 */
package com.evrevia.cache.task;

import android.content.ContentProviderClient;
import android.content.Context;
import android.location.Location;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.api.live.SearchByCacheCodes;
import com.evrevia.sync.progress.MessengerProgressTask;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.geocache.Geocache;
import com.evrevia.util.Position;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;
import com.evrevia.web.GeocachingSession;

import java.util.Vector;
import java.util.concurrent.ExecutionException;

public class ImportUnfoundCachesTask extends MessengerProgressTask {

    public ImportUnfoundCachesTask(Context context) {
        super(context, context.getString(R.string.downloading_caches), true);
    }

    @Override
    protected Void doInBackground(Object... args) {
        return loadUnfoundCaches(args);
    }

    @Override
    protected void onCancelRequested() {
        // Runs when cancellation is requested and asks GeocachingSession to cancel its requests,
        // so cancelling does not rely only on the throwIfCancelled checks inside
        // loadUnfoundCaches.
        GeocachingSession.cancelRequests();
    }

    protected Void loadUnfoundCaches(Object... pocketQueryCode) {
        // When arguments are given, the first must be the Location to search around; only a null
        // argument array falls back to the last location recorded by LocationService.
        Location loc = pocketQueryCode != null ? (Location) pocketQueryCode[0] : LocationService.lastLocation;
        ContentProviderClient client = null;

        try {
            throwIfCancelled();

            // First obtain the provider, using its content URI
            client = MainApplication.getAppContentResolver().acquireContentProviderClient(GCDContentProvider.buildCacheUri("sqlite_internal_live"));

            /*
			 * Because this provider lives in the same process as the provider
			 * accessor, the following call returns a reference to the actual
			 * GCDContentProvider object.
			 */
            GCDContentProvider db = (GCDContentProvider) client.getLocalContentProvider();

            // Owned caches are left out of the query unless the user has turned on the matching
            // preference, which defaults to false.
            boolean showOwned = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.showOwnedInUnfoundPref, false);

            throwIfCancelled();

            // Create pocketqueries

            String pocketQuery = GeocachingSession.createPocketQuery(context.getResources().getString(R.string.evrevia) + " Unfound Caches", new Position(loc), showOwned, 100);

            throwIfCancelled();

            Vector caches = GeocachingSession.findCaches(pocketQuery, 3);

            //Go online, fetch details for all caches
            //New cache instances for new database entries
            Vector<Geocache> cacheBuffer = new Vector<Geocache>();
            // All details are parsed into cacheBuffer before the live database is touched, so a
            // failure while downloading or parsing jumps to the catch blocks and leaves the
            // previous live entries in place.
            JsonArray apiResults = (JsonArray) SearchByCacheCodes.searchByCodes(caches).data;
            for (int i = 0; i < apiResults.size(); i++) {
                JsonObject o = (JsonObject) apiResults.get(i);

                Geocache gc = new Geocache("sqlite_internal_live");
                gc.parseDetails(o);
                cacheBuffer.add(gc);
            }

            //Purge Live-Database
            db.resetCacheDatabase(GCDContentProvider.buildCacheUri("sqlite_internal_live"));

            //save new entries to db
            db.bulkInsertCaches(GCDContentProvider.buildCacheUri("sqlite_internal_live"), cacheBuffer);
        } catch (ExecutionException e) {
            // ExecutionException is treated as a cancellation and logged only at debug level,
            // while any other exception is logged in full; both paths fall through to return null,
            // which is the task's only result.
            TraceLog.logDebug("Canceled");
        } catch (Exception e) {
            TraceLog.logException(e);
        } finally {
            // client is still null if acquiring it failed or threw, so release is called only on a
            // client that was actually acquired.
            if (client != null) {
                client.release();
            }
        }
        return null;
    }

}
