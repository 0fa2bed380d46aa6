package com.evrevia.gcapi_v1.impl;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;

import b.v.sa;

import c.i.d.b.f_2;
import c.i.j_2;
import c.i.y.M;
import c.i.y.S;
import c.i.y.z;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_scrape.GCClient;
import com.evrevia.gcapi_scrape.NameValuePair;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.GeocachesApi;
import com.evrevia.gcapi_v1.model.Coordinates;
import com.evrevia.gcapi_v1.model.Geocache;
import com.evrevia.gcapi_v1.model.GeocacheLog;

import g.c.a.a.b_2;
import g.c.c.e_2;
import g.c.i_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class GeocacheApiImpl {

    /**
     * At most 10 logs per cache, 30 images per log and 30 cache images.
     */
    public static final String GEOCACHE_EXPAND = "geocachelogs:10,geocachelog.images:30,images:30";
    public static final String GEOCACHE_FIELDS = "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker";
    /**
     * Status-only requests expand nothing.
     */
    public static final String STATUS_EXPAND = null;
    /**
     * Same as GEOCACHE_FIELDS minus descriptions, hints, attributes, waypoints, images and logs.
     */
    public static final String STATUS_FIELDS = "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,hasSolutionChecker";
    public static final String LOG_EXPAND = "images:30";
    public static final String LOG_FIELDS = "referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],images,owner[referenceCode,username,avatarUrl],text";

    public static i_2<Integer> ftfSearch(String query, Location queryCoords) {
        return i_2
                .a(() -> {
                    SharedPreferences preferences = M.a;
                    boolean checkFoundCacheLogs = preferences
                            .getBoolean(j_2.d_2.V, false);

                    z myCoords = new z(queryCoords);
                    GCClient gcClient = GCClient.getInstance();
                    gcClient.startSession();

                    String pq = null;

                    {
                        String html = gcClient.getPage("https://www.geocaching.com/pocket/default.aspx", null);
                        // Finds an existing pocket query with this exact title and takes its GUID,
                        // so the form below edits that query instead of adding a new one.
                        Pattern p_guid = Pattern.compile("aspx\\?guid=([A-Z0-9]{8}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{12})\" title=\"" + Pattern.quote("EvreVia Unfound Caches") + "\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                        Matcher m_guid = p_guid.matcher(html);
                        if (m_guid.find()) {
                            pq = m_guid.group(1);
                        }
                    }

                    // create or update the pocket query with the search parameters
                    ArrayList<NameValuePair> queryInputs = GCClient.getHiddenInputs(gcClient.getPage("https://www.geocaching.com/pocket/gcquery.aspx" + (pq == null ? "" : ("?guid=" + pq))));
                    // Must match the title searched for above. Otherwise every run would create
                    // another pocket query.
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$tbName", "EvreVia Unfound Caches"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$tbResults", "1000"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$rbRunOptions", "1"));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$Container", "rbContainerAny"));
                    // This option is sent only while the preference is off, which is the default.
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
                    // The hemisphere selectors get the sign (-1, 0 or 1) as text. Degrees are the
                    // truncated whole part, and minutes are the fraction times 60, so 47.5 becomes
                    // 47 and 30.0.
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong:_selectNorthSouth", (int) Math.signum(myCoords.a.c()) + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong:_selectEastWest", (int) Math.signum(myCoords.b.c()) + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLatDegs", (int) myCoords.a.g + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLongDegs", (int) myCoords.b.g + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLatMins", ((double) myCoords.a.g - (int) myCoords.a.g) * 60.0 + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$LatLong$_inputLongMins", ((double) myCoords.b.g - (int) myCoords.b.g) * 60.0 + ""));
                    queryInputs.add(new NameValuePair("ctl00$ContentBody$btnSubmit", "Submit Information"));
                    String html = gcClient.getPage("https://www.geocaching.com/pocket/gcquery.aspx" + (pq == null ? "" : ("?guid=" + pq)), queryInputs);
                    // A newly created query has no GUID yet, so it is read from the response to
                    // the submit.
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

                    ArrayList<NameValuePair> post = null;

                    // read up to 5 result pages
                    for (int i = 0; i < 5; i++) {

                        String page = client.getPage("https://www.geocaching.com/seek/nearest.aspx?pq=" + pq, post);
                        Iterator<org.jsoup.nodes.i_2> itResults = c.k.b.m.i_2.o(page).k("table.SearchResultsTable tr.Data").iterator();
                        while (itResults.hasNext()) {

                            org.jsoup.nodes.i_2 currentLine = itResults.next();
                            // The code is read from the "small" element in the sixth cell, as the
                            // text after the first '|'.
                            ArrayList<org.jsoup.nodes.i_2> codes = currentLine.k("td").get(5).a("class", "small");

                            if (codes.size() <= 0) {
                                continue;
                            }
                            try {
                                // Rows without a '|' throw here and are skipped.
                                String code = ((codes.isEmpty() ? null : (org.jsoup.nodes.i_2) codes.get(0)).p()).split("\\|")[1].trim();

                                geocaches.add(code);
                            } catch (Exception e) {
                                continue;
                            }
                        }

                        // Paging continues only while the page still contains the next-page pager
                        // control.
                        String nextPage = "ctl00$ContentBody$pgrTop$ctl08";
                        if (!page.contains(nextPage)) {
                            break;
                        }

                        // Posts the page back with __EVENTTARGET set to the next-page control. The
                        // first hidden input is replaced by that entry.
                        post = GCClient.getHiddenInputs(page);
                        post.remove(0);
                        post.add(0, new NameValuePair("__EVENTTARGET", nextPage));
                    }

                    // Stores the collected codes under the search query and returns how many
                    // caches were written.
                    int parsedCaches = geocachesGetGeocache(query, geocaches, !c.i.t.z.q(), false, true).b();
                    return parsedCaches;
                })
                .b(g.c.f.b_2.b())
                .a(g.c.f.b_2.b())
                .a(b_2.a());
    }

    public static i_2<List<GeocacheLog>> geocacheLogsGetGeocacheLog(String referenceCode, int skip, int take) {

        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetLogs(
                        referenceCode,
                        skip,
                        take,
                        LOG_EXPAND,
                        LOG_FIELDS
                )
                .b(g.c.f.b_2.b())
                .a(g.c.f.b_2.b())
                .b(r -> r.a.b)
                .a(b_2.a());
    }

    public static i_2<List<GeocacheLog>> geocacheLogsGetGeocacheLogAll(String referenceCode) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetLogs(
                        referenceCode,
                        0,
                        50,
                        LOG_EXPAND,
                        LOG_FIELDS
                )
                .b(g.c.f.b_2.b())
                .a(g.c.f.b_2.b())
                .b(r -> {
                    // Copied into a new list so the later pages can be appended to it.
                    List<GeocacheLog> result = new ArrayList<>(r.a.b);
                    {
                        String count = r.a.b().get("x-total-count");
                        int icount = Integer.parseInt(count);
                        if (icount > 50) {
                            // Fetches the rest in pages of 50, using the number already collected
                            // as the skip. A total of 120 gives two more calls: i=70 with skip 50,
                            // then i=20 with skip 100. The header must be present and numeric, or
                            // parseInt throws.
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
                                        .b(g.c.f.b_2.b())
                                        .a(g.c.f.b_2.b())
                                        .d()
                                        .b().a.b);
                            }
                        }
                    }
                    return result;
                })
                .a(b_2.a());
    }

    public static i_2<Geocache> geocachesGetGeocache(String referenceCode, boolean logsOnly) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetGeocache(referenceCode, logsOnly, GEOCACHE_EXPAND, GEOCACHE_FIELDS)
                .b(g.c.f.b_2.b())
                .a(b_2.a());
    }

    /**
     * Requests only the ianaTimezoneId field, with nothing expanded.
     */
    public static i_2<String> geocachesGetGeocacheTimeZone(String referenceCode) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetGeocache(referenceCode, true, null, "ianaTimezoneId")
                .b(g.c.f.b_2.b())
                .b(geocache -> geocache.getIanaTimezoneId())
                .a(b_2.a());
    }

    /**
     * Returns only the first 100 results (skip 0, take 100).
     */
    public static i_2<List<Geocache>> geocachesSearch(String code, boolean logsOnly) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesSearch(code, null, logsOnly, 0, 100, GEOCACHE_EXPAND, GEOCACHE_FIELDS)
                .b(g.c.f.b_2.b())
                .a(b_2.a());
    }

    /**
     * Lets the user choose between loading all data and only status, then refreshes the given
     * codes in batches.
     */
    public static void refreshCaches(Activity activity, Vector<String> geocaches, String dbName, final g.c.c.a_2 newThread, final g.c.c.a_2 successNewThread, final g.c.c.a_2 errorNewThread) {
        String itemLoad = activity.getString(R.string.data_offline_load_all);
        String itemLoadStatus = activity.getString(R.string.data_offline_load_status);
        String[] items = new String[]{
                itemLoad,
                itemLoadStatus,
        };

        MaterialDialog.a_2 dialog = new MaterialDialog.a_2(activity);
        dialog.a(items);
        dialog.a((materialDialog, view, i, charSequence) -> {
            // The choice is identified by comparing the selected text with the load-all label.
            boolean alldata = charSequence.toString().equals(itemLoad);
            S.b(activity);
            if (newThread != null) {
                // Exceptions from the callbacks are swallowed so that a failing callback never
                // stops the refresh or the dialog handling.
                try {
                    newThread.run();
                } catch (Exception ignored) {

                }
            }

            sa.a(activity,
                    R.string.caches, R.string.progress_wait,
                    geocachesGetGeocache(dbName, geocaches, alldata && !c.i.t.z.q(), alldata, false).a(b_2.a()),

                    result -> {
                        S.c(activity);
                        if (successNewThread != null) {
                            try {
                                successNewThread.run();
                            } catch (Exception ignored) {

                            }
                        }
                    },

                    error -> {
                        S.c(activity);
                        if (errorNewThread != null) {
                            try {
                                errorNewThread.run();
                            } catch (Exception ignored) {

                            }
                        }
                    });
        });
        dialog.b();
    }

    public static i_2<Integer> verifyFinalCoordinates(String referenceCode, double lat, double lng) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesCheckFinalCoordinates(referenceCode, new Coordinates().latitude(lat).longitude(lng))
                .b(g.c.f.b_2.b())
                .b(response -> response.a())
                .a(b_2.a());
    }

    /**
     * Batched lookup of up to 50 codes per request. Passing a consumer streams every batch to it
     * instead of building one combined list.
     */
    public static i_2<List<Geocache>> geocachesGetGeocache(List<String> referenceCodes, boolean logsOnly, boolean statusOnly, final e_2<List<Geocache>, ?> geocacheConsumer) {
        return GcApiV1Client
                .createService(GeocachesApi.class)
                .geocachesGetGeocaches(
                        StringUtils.join(referenceCodes.subList(0, Math.min(referenceCodes.size(), 50)), ","),
                        statusOnly || logsOnly,
                        statusOnly ? STATUS_EXPAND : GEOCACHE_EXPAND,
                        statusOnly ? STATUS_FIELDS : GEOCACHE_FIELDS)
                .b(g.c.f.b_2.b())
                .b(geocaches -> {
                    List<Geocache> result;

                    if (geocacheConsumer != null) {
                        geocacheConsumer.apply(geocaches);

                        // With a consumer, each batch goes to the consumer and result stays null.
                        // result is only read or extended when the consumer is null, and the
                        // caller then gets an empty list.
                        geocaches = null;
                    }
                    result = geocaches;

                    // Remaining batches of 50 after the first. For 120 codes: i=70 gives
                    // subList(50,100), i=20 gives subList(100,120), and i=-30 stops. With 50 or
                    // fewer codes the loop never runs.
                    for (int i = referenceCodes.size() - 50; i > 0; i -= 50) {
                        List<Geocache> r = GcApiV1Client
                                .createService(GeocachesApi.class)
                                .geocachesGetGeocaches(
                                        StringUtils.join(referenceCodes.subList(referenceCodes.size() - i, Math.min(referenceCodes.size(), referenceCodes.size() - i + 50)), ","),
                                        statusOnly || logsOnly,
                                        statusOnly ? STATUS_EXPAND : GEOCACHE_EXPAND,
                                        statusOnly ? STATUS_FIELDS : GEOCACHE_FIELDS)
                                .b(g.c.f.b_2.b())
                                .a(g.c.f.b_2.b())
                                .d()
                                .b();

                        if (geocacheConsumer == null) {
                            result.addAll(r);
                        } else {
                            geocacheConsumer.apply(r);
                        }
                    }

                    if (geocacheConsumer == null) {
                        return result;
                    } else {
                        return new ArrayList<>();
                    }
                })
                .a(b_2.a());
    }

    /**
     * Fetches the codes in batches of 50 and writes each batch through the content provider. Emits
     * the total number of stored records. With internetFirst, every cache gets a new record;
     * otherwise the existing record is looked up by code.
     */
    public static i_2<Integer> geocachesGetGeocache(String query, List<String> referenceCodes, boolean logsOnly, boolean statusOnly, boolean internetFirst) {
        if (internetFirst) {
            f_2.b(query);
        }

        Vector<i_2<Integer>> observables = new Vector<>();

        // One request per batch of 50 codes, starting at index size-i. For 120 codes: i=120 gives
        // 0..50, i=70 gives 50..100, i=20 gives 100..120. An empty list adds no batches.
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
                                    .b(g.c.f.b_2.b())
                                    .a(g.c.f.b_2.a())
                                    .b(geocaches ->
                                    {
                                        Uri uri = GCDContentProvider.c(query);
                                        ContentProviderClient cpc = null;
                                        try {
                                            // Acquired per batch and released in finally,
                                            // including when storing throws.
                                            cpc = MainApplication.e()
                                                    .acquireContentProviderClient(uri);

                                            // getLocalContentProvider returns the provider object
                                            // only when it runs in this process, and the cast
                                            // relies on that.
                                            GCDContentProvider cp = (GCDContentProvider) cpc
                                                    .getLocalContentProvider();

                                            Vector<c.i.A.d_2> gcdbResult = new Vector<>();

                                            for (Geocache geocache : geocaches) {
                                                c.i.A.d_2 gcdb = null;
                                                if (internetFirst) {
                                                    gcdb = new c.i.A.d_2(query);
                                                } else {
                                                    // Single quotes are doubled so the code stays a
                                                    // literal inside the where clause.
                                                    gcdb = c.i.d.b.e_2.a(query, "code='" + StringUtils.replace(geocache.getReferenceCode(), "'", "''") + "'");
                                                }

                                                if (gcdb != null) {
                                                    c.i.d.b.e_2.d(gcdb);
                                                    c.i.d.b.e_2.f(gcdb);
                                                    c.i.d.b.e_2.g(gcdb);
                                                }

                                                gcdb.a(geocache);

                                                gcdbResult.add(gcdb);

                                            }

                                            cp.b(uri, gcdbResult);

                                            // Each batch emits its own count, and the counts are
                                            // summed after the merge.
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
        g.c.d.b.b_2.a(observables, "source is null");
        return c.k.b.m.i_2.a(new g.c.d.e.d.j_2<>(observables))
                .a(g.c.d.b.a_2.a)
                .a((sum, current) -> (Integer) sum + (Integer) current)
                .c();
    }
}
