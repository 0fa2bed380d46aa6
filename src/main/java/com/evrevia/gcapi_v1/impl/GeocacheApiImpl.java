/*
 * Wraps geocache web API calls in RxJava Observables that do their network work on the I/O
 * scheduler and deliver results on the Android main thread. Each API method builds a GeocachesApi
 * service per call and sends fixed field and expand selectors. The batched variants split
 * reference codes into groups of 50 and then either collect the results, hand them to a consumer,
 * or write them into the local cache database through the content provider. ftfSearch drives a
 * scraped web session to create or update a saved query, collects codes from its result pages and
 * feeds them into the database-writing batch path. refreshCaches wraps that same path in a choice
 * dialog and a loading dialog.
 */
package com.evrevia.gcapi_v1.impl;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.gcapi_scrape.GCClient;
import com.evrevia.gcapi_scrape.NameValuePair;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.GeocachesApi;
import com.evrevia.gcapi_v1.model.Coordinates;
import com.evrevia.gcapi_v1.model.Geocache;
import com.evrevia.gcapi_v1.model.GeocacheLog;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.Position;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class GeocacheApiImpl {

    /**
     * Full-detail request selectors: GEOCACHE_EXPAND names the nested collections to embed, and
     * GEOCACHE_FIELDS lists the properties to return, with bracketed sublists picking properties
     * of nested objects.
     */
    public static final String GEOCACHE_EXPAND = "geocachelogs:10,geocachelog.images:30,images:30";
    public static final String GEOCACHE_FIELDS = "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker";
    /**
     * Status-only requests send no expand value and a narrower field list. It leaves out
     * descriptions, hints, waypoints, images and logs, so each cache costs less to fetch.
     */
    public static final String STATUS_EXPAND = null;
    public static final String STATUS_FIELDS = "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,hasSolutionChecker";
    /**
     * Selectors shared by both log-listing methods.
     */
    public static final String LOG_EXPAND = "images:30";
    public static final String LOG_FIELDS = "referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],images,owner[referenceCode,username,avatarUrl],text";

    /**
     * The whole search runs inside fromCallable on the I/O scheduler, so the blocking page fetches
     * and the final blockingFirst never run on the main thread. The emitted Integer is the number
     * of caches stored under query, and queryCoords supplies the search origin.
     */
    public static Observable<Integer> ftfSearch(String query, Location queryCoords) {
        return Observable
                .fromCallable(() -> {
                    // This preference only decides whether the cbOptions$2 pair is added to the
                    // form below; it defaults to false.
                    SharedPreferences preferences = PreferenceMigrator.getPrefs();
                    boolean checkFoundCacheLogs = preferences
                            .getBoolean(PrefKeys.showOwnedInUnfoundPref, false);

                    Position myCoords = new Position(queryCoords);
                    GCClient gcClient = GCClient.getInstance();
                    gcClient.startSession();

                    // pq holds the saved query's GUID. It stays null when no query with the fixed
                    // name exists yet, and then the form post below creates one instead of
                    // updating it.
                    String pq = null;

                    {
                        String html = gcClient.getPage("https://www.geocaching.com/pocket/default.aspx", null);
                        // Matches a link whose guid parameter has the 8-4-4-4-12 grouped shape and
                        // is followed by a title equal to the fixed query name; the name is quoted
                        // so its characters match literally.
                        Pattern p_guid = Pattern.compile("aspx\\?guid=([A-Z0-9]{8}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{12})\" title=\"" + Pattern.quote("EvreVia Unfound Caches") + "\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                        Matcher m_guid = p_guid.matcher(html);
                        if (m_guid.find()) {
                            pq = m_guid.group(1);
                        }
                    }

                    // create or update the pocket query with the search parameters
                    ArrayList<NameValuePair> queryInputs = GCClient.getHiddenInputs(gcClient.getPage("https://www.geocaching.com/pocket/gcquery.aspx" + (pq == null ? "" : ("?guid=" + pq))));
                    // The hidden state inputs of the form page come first, and the visible fields
                    // are appended after them. These cover name, result count, run option,
                    // container, type, taxonomy checkboxes, radius and origin, and each value is
                    // posted as given.
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$tbName", "EvreVia Unfound Caches"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$tbResults", "1000"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$rbRunOptions", "1"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$Container", "rbContainerAny"));
                    if (!checkFoundCacheLogs) {
                        queryInputs.add(new NameValuePair("ctl00$ContentBody$cbOptions$2", "6"));
                    }
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbOptions$9", "5"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbOptions$6", "16"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$Type", "rbTypeSelect"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$0", "2"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$1", "3"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$2", "4"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$3", "5"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$5", "8"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$6", "9"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$7", "11"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$8", "137"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$9", "1304"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$cbTaxonomy$10", "1858"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$Origin", "rbOriginWpt"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$tbRadius", "500"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong", "1"));
                    // Hemisphere selectors come from the sign of the signed degrees: -33.5 gives
                    // -1, and 0.0 gives 0.
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong:_selectNorthSouth", (int) Math.signum(myCoords.latitude.getSignedDegrees()) + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong:_selectEastWest", (int) Math.signum(myCoords.longitude.getSignedDegrees()) + ""));
                    // Whole degrees and minutes are split from the degrees value. For 47.25, (int)
                    // gives 47, and the fraction 0.25 times 60 gives 15.0 minutes, which is sent
                    // as a decimal string.
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLatDegs", (int) myCoords.latitude.degrees + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLongDegs", (int) myCoords.longitude.degrees + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLatMins", (myCoords.latitude.degrees - (int) myCoords.latitude.degrees) * 60.0 + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLongMins", (myCoords.longitude.degrees - (int) myCoords.longitude.degrees) * 60.0 + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$btnSubmit", "Submit Information"));
                    // Posting to the same address, with the guid when one was found, submits the
                    // form. For a new query the GUID is then read from the response with the
                    // shared GUID pattern.
                    String html = gcClient.getPage("https://www.geocaching.com/pocket/gcquery.aspx" + (pq == null ? "" : ("?guid=" + pq)), queryInputs);
                    if (pq == null) {
                        Pattern p_guid = GCClient.PATTERN_GUID;
                        Matcher m_guid = p_guid.matcher(html);
                        if (m_guid.find()) {
                            pq = m_guid.group(1);
                        }
                    }
                    GCClient client = GCClient.getInstance();
                    client.startSession();
                    Vector<String> geocaches = new Vector<String>();

                    // post is null for the first page, so the first fetch carries no form data.
                    // Later pages re-post the previous page's hidden inputs.
                    ArrayList<NameValuePair> post = null;

                    // read up to 5 result pages
                    for (int i = 0; i < 5; i++) {

                        // Results are rows of the search table. The sixth cell holds elements of
                        // class small, and the code is the text between the first and second '|';
                        // for example, "x | GC12345 | y" yields "GC12345".
                        String page = client.getPage("https://www.geocaching.com/seek/nearest.aspx?pq=" + pq, post);
                        Iterator<Element> itResults = Jsoup.parse(page).select("table.SearchResultsTable tr.Data").iterator();
                        while (itResults.hasNext()) {

                            Element currentLine = itResults.next();
                            ArrayList<Element> codes = currentLine.select("td").get(5).getElementsByAttributeValue("class", "small");

                            if (codes.size() <= 0) {
                                continue;
                            }
                            // Text with no '|' makes index [1] throw, and the catch skips that
                            // row.
                            try {
                                String code = ((codes.isEmpty() ? null : codes.get(0)).text()).split("\\|")[1].trim();

                                geocaches.add(code);
                            } catch (Exception e) {
                                continue;
                            }
                        }

                        // Paging stops when the page no longer contains the top pager's next
                        // control name, or after five pages, whichever comes first.
                        String nextPage = "ctl00$ContentBody$pgrTop$ctl08";
                        if (!page.contains(nextPage)) {
                            break;
                        }

                        // The next page is requested by re-posting the hidden inputs with the
                        // first pair dropped and an __EVENTTARGET naming the next control put at
                        // position 0.
                        post = GCClient.getHiddenInputs(page);
                        post.remove(0);
                        post.add(0, new NameValuePair("__EVENTTARGET", nextPage));
                    }

                    // internetFirst is true here, so the database for query is deleted first and
                    // every cache is built fresh. Non-premium users also get the logsOnly flag
                    // set.
                    int parsedCaches = geocachesGetGeocache(query, geocaches, !AuthUtils.isPremium(), false, true).blockingFirst();
                    return parsedCaches;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one page of logs, with skip and take passed straight to the request. r wraps the raw
     * response, so the emitted list is reached through response().body().
     */
    public static Observable<List<GeocacheLog>> geocacheLogsGetGeocacheLog(String referenceCode, int skip, int take) {

        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetLogs(
                        referenceCode,
                        skip,
                        take,
                        LOG_EXPAND,
                        LOG_FIELDS
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(r -> r.response().body())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches every log of a cache in pages of 50. The first request reads 50 logs and the
     * x-total-count header. Further requests block inside the map on the I/O thread, each with
     * skip set to the number of logs already collected.
     */
    public static Observable<List<GeocacheLog>> geocacheLogsGetGeocacheLogAll(String referenceCode) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetLogs(
                        referenceCode,
                        0,
                        50,
                        LOG_EXPAND,
                        LOG_FIELDS
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(r -> {
                    List<GeocacheLog> result = new ArrayList<>(r.response().body());
                    {
                        String count = r.response().headers().get("x-total-count");
                        // parseInt throws when the header is absent or not a number, and that
                        // fails the observable.
                        int icount = Integer.parseInt(count);
                        if (icount > 50) {
                            // For 120 logs, i runs 70 and then 20, so two more requests are made
                            // with skips of 50 and 100. With 50 logs or fewer, no extra request is
                            // made.
                            for (int i = icount - 50; i > 0; i -= 50) {
                                result.addAll(GcApiV1Client
                                        .createService(GeocachesApi.class)
                                        .geocachesGetLogs(
                                                referenceCode,
                                                result.size(),
                                                50,
                                                LOG_EXPAND,
                                                LOG_FIELDS
                                        )
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io())
                                        .blockingFirst().response().body());
                            }
                        }
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads one cache with the full selectors; logsOnly is passed straight to the API call.
     */
    public static Observable<Geocache> geocachesGetGeocache(String referenceCode, boolean logsOnly) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetGeocache(referenceCode, logsOnly, GEOCACHE_EXPAND, GEOCACHE_FIELDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks only for ianaTimezoneId, with the flag set to true and no expand, then emits just that
     * value.
     */
    public static Observable<String> geocachesGetGeocacheTimeZone(String referenceCode) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetGeocache(referenceCode, true, null, "ianaTimezoneId")
                .subscribeOn(Schedulers.io())
                .map(geocache -> geocache.getIanaTimezoneId())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Searches by code within a fixed window of skip 0 and take 100, using the full selectors.
     */
    public static Observable<List<Geocache>> geocachesSearch(String code, boolean logsOnly) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesSearch(code, null, logsOnly, 0, 100, GEOCACHE_EXPAND, GEOCACHE_FIELDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows a two-item choice, where picking the full-load label sets alldata. The three Actions
     * are optional hooks run before the load, on success and on error. Any exception they throw is
     * swallowed, so it cannot break the dialog flow.
     */
    public static void refreshCaches(Activity activity, Vector<String> geocaches, String dbName, final Action newThread, final Action successNewThread, final Action errorNewThread) {
        String itemLoad = activity.getString(R.string.data_offline_load_all);
        String itemLoadStatus = activity.getString(R.string.data_offline_load_status);
        String[] items = new String[]{
                itemLoad,
                itemLoadStatus,
        };

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
        dialog.items(items);
        dialog.itemsCallback((materialDialog, view, i, charSequence) -> {
            boolean alldata = charSequence.toString().equals(itemLoad);
            // Orientation is locked for the length of the load. Both the success and the error
            // path dismiss the progress dialog and unlock it again, so neither outcome leaves the
            // screen locked.
            ScreenUtils.lockOrientation(activity);
            if (newThread != null) {
                try {
                    newThread.run();
                } catch (Exception ignored) {

                }
            }

            LoadingDialog progress = LoadingDialog.show(activity,
                    activity.getString(R.string.caches), activity.getString(R.string.progress_wait), true);
            // internetFirst is false, so the existing row for each code is loaded and updated
            // rather than the database being deleted.
            geocachesGetGeocache(dbName, geocaches, alldata && !AuthUtils.isPremium(), alldata, false).observeOn(AndroidSchedulers.mainThread()).subscribe(

                    result -> {
                        progress.dismiss();
                        ScreenUtils.unlockOrientation(activity);
                        if (successNewThread != null) {
                            try {
                                successNewThread.run();
                            } catch (Exception ignored) {

                            }
                        }
                    },

                    error -> {
                        progress.dismiss();
                        ScreenUtils.unlockOrientation(activity);
                        if (errorNewThread != null) {
                            try {
                                errorNewThread.run();
                            } catch (Exception ignored) {

                            }
                        }
                    });
        });
        dialog.show();
    }

    /**
     * Sends the coordinates to the final-coordinate check and emits only the HTTP status code,
     * leaving its meaning to the caller.
     */
    public static Observable<Integer> verifyFinalCoordinates(String referenceCode, double lat, double lng) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesCheckFinalCoordinates(referenceCode, new Coordinates().latitude(lat).longitude(lng))
                .subscribeOn(Schedulers.io())
                .map(response -> response.code())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches caches in batches of 50 codes; the first batch is the asynchronous request, and the
     * rest block inside the map. Without a consumer, every batch is appended to the first batch's
     * list and that list is emitted. With a consumer, each batch is passed to it as it arrives,
     * and an empty list is emitted instead.
     */
    public static Observable<List<Geocache>> geocachesGetGeocache(List<String> referenceCodes, boolean logsOnly, boolean statusOnly, final Function<List<Geocache>, ?> geocacheConsumer) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetGeocaches(
                        StringUtils.join(referenceCodes.subList(0, Math.min(referenceCodes.size(), 50)), ","),
                        statusOnly || logsOnly,
                        statusOnly ? STATUS_EXPAND : GEOCACHE_EXPAND,
                        statusOnly ? STATUS_FIELDS : GEOCACHE_FIELDS)
                .subscribeOn(Schedulers.io())
                .map(geocaches -> {
                    List<Geocache> result;

                    if (geocacheConsumer != null) {
                        geocacheConsumer.apply(geocaches);

                        // Once the consumer has taken the first batch, the reference is cleared so
                        // that list is never emitted.
                        geocaches = null;
                    }
                    result = geocaches;

                    // With 120 codes, i is 70 and then 20, which gives ranges 50..100 and 100..120
                    // after the first request's 0..50. With 50 codes or fewer the loop does not
                    // run.
                    for (int i = referenceCodes.size() - 50; i > 0; i -= 50) {
                        List<Geocache> r = GcApiV1Client
                                .createService(GeocachesApi.class)
                                .geocachesGetGeocaches(
                                        StringUtils.join(referenceCodes.subList(referenceCodes.size() - i, Math.min(referenceCodes.size(), referenceCodes.size() - i + 50)), ","),
                                        statusOnly || logsOnly,
                                        statusOnly ? STATUS_EXPAND : GEOCACHE_EXPAND,
                                        statusOnly ? STATUS_FIELDS : GEOCACHE_FIELDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .blockingFirst();

                        if (geocacheConsumer == null) {
                            result.addAll(r);
                        } else {
                            geocacheConsumer.apply(r);
                        }
                    }

                    if (geocacheConsumer == null) {
                        return result;
                    } else {
                        return new ArrayList<Geocache>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores the given caches in the local database named by query and emits their total count.
     * Each 50-code batch becomes its own request, converted on the computation scheduler. merge
     * lets the batches run concurrently, and reduce then sums their counts.
     */
    public static Observable<Integer> geocachesGetGeocache(String query, List<String> referenceCodes, boolean logsOnly, boolean statusOnly, boolean internetFirst) {
        if (internetFirst) {
            // With internetFirst, the whole database is removed up front, so each cache below is
            // created new instead of loaded.
            CacheStore.deleteDatabase(query);
        }

        Vector<Observable<Integer>> observables = new Vector<>();

        // i counts the codes still to send. For 120 codes it is 120, 70 and then 20, which gives
        // ranges 0..50, 50..100 and 100..120.
        for (int i = referenceCodes.size(); i > 0; i -= 50) {
            observables
                    .add(
                            GcApiV1Client
                                    .createService(GeocachesApi.class)
                                    .geocachesGetGeocaches(
                                            StringUtils.join(referenceCodes.subList(referenceCodes.size() - i, Math.min(referenceCodes.size(), referenceCodes.size() - i + 50)), ","),
                                            statusOnly || logsOnly,
                                            statusOnly ? STATUS_EXPAND : GEOCACHE_EXPAND,
                                            statusOnly ? STATUS_FIELDS : GEOCACHE_FIELDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.computation())
                                    .map(geocaches ->
                                    {
                                        Uri uri = GCDContentProvider.buildCacheUri(query);
                                        ContentProviderClient cpc = null;
                                        try {
                                            // One provider client is acquired per batch and
                                            // released in finally, even when the conversion
                                            // throws.
                                            cpc = MainApplication.getAppContentResolver()
                                                    .acquireContentProviderClient(uri);

                                            // Uses the in-process provider object directly, so
                                            // that bulkInsertCaches can be called on it.
                                            GCDContentProvider cp = (GCDContentProvider) cpc
                                                    .getLocalContentProvider();

                                            Vector<com.evrevia.geocache.Geocache> gcdbResult = new Vector<>();

                                            for (Geocache geocache : geocaches) {
                                                com.evrevia.geocache.Geocache gcdb = null;
                                                if (internetFirst) {
                                                    gcdb = new com.evrevia.geocache.Geocache(query);
                                                } else {
                                                    // Looks up the existing row by code. Single quotes
                                                    // are doubled so that a code containing ' stays
                                                    // inside the SQL literal.
                                                    gcdb = CacheStore.loadCache(query, "code='" + StringUtils.replace(geocache.getReferenceCode(), "'", "''") + "'");
                                                }

                                                if (gcdb != null) {
                                                    // A loaded row also gets its images, logs and memo
                                                    // before readFrom applies the API data onto the
                                                    // object.
                                                    CacheStore.loadImages(gcdb);
                                                    CacheStore.loadLogs(gcdb);
                                                    CacheStore.loadMemo(gcdb);
                                                }

                                                gcdb.readFrom(geocache);

                                                gcdbResult.add(gcdb);

                                            }

                                            // All caches of the batch go into one bulk insert, and
                                            // the batch size is emitted for the sum.
                                            cp.bulkInsertCaches(uri, gcdbResult);

                                            return gcdbResult.size();

                                        } catch (Exception ex) {
                                            throw ex;
                                        } finally {
                                            if (cpc != null) {
                                                cpc.release();
                                            }
                                        }

                                    })
                    );
        }

        // merge all batches and sum up the stored caches
        return Observable.merge(observables)
                .reduce((sum, current) -> sum + current)
                .toObservable();
    }
}
