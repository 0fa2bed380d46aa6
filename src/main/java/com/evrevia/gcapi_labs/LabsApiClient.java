/*
 * Builds two Labs API clients and uses them to page through adventure searches, turning each
 * AdventureModel into a d_2 row handed to GCDContentProvider for a named table. adventuresSearch
 * requests pages of 500 near the point in c.i.p.j_2.d and returns all pages merged into one JSON
 * object. adventuresSearchForLiveMap requests pages of 100 around a given point and imports each
 * page into sqlite_internal_live as soon as it arrives. Both searches cap the total at 1000.
 */
package com.evrevia.gcapi_labs;

import android.content.ContentProviderClient;

import b.v.sa;

import c.i.A.d_2;
import c.k.c.c.a_2;
import c.k.c.h_2;

import com.evrevia.MainApplication;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_common.GcLoginInterceptor;
import com.evrevia.gcapi_common.GsonCustomConverterFactory;
import com.evrevia.gcapi_common.JSON;
import com.evrevia.gcapi_common.enums.SIZE_TYPES;
import com.evrevia.gcapi_labs.api.LabsApi;
import com.evrevia.gcapi_labs.model.AdventureModel;
import com.evrevia.gcapi_labs.model.AdventureModelV2;

import g.c.a.a.b_2;
import g.c.i_2;

import java.util.List;
import java.util.Vector;

import m.F;
import m.H;
import m.a.a.g_2;
import m.b.b.k_2;

import okhttp3.Interceptor;

public class LabsApiClient {
    /**
     * This client sends both the consumer-key and login interceptors, while anonymousClient sends
     * only the consumer-key one; otherwise the two are built identically.
     */
    public static F client;
    public static F anonymousClient;


    static {

        F.a_2 adv2Builder = new F.a_2();
        adv2Builder.a("https://labs-api.geocaching.com/");

        Interceptor[] interceptors = {GcLoginInterceptor.LABS_CONSUMERKEY_INTERCEPTOR, GcLoginInterceptor.LABS_LOGIN_INTERCEPTOR};
        adv2Builder.a(sa.a(interceptors));

        g_2 callAdapterFactory = g_2.a();
        H.a(callAdapterFactory, "factory == null");
        adv2Builder.e.add(callAdapterFactory);
        k_2 scalarsFactory = new k_2();
        H.a(scalarsFactory, "factory == null");
        adv2Builder.d.add(scalarsFactory);
        GsonCustomConverterFactory gsonFactory = new GsonCustomConverterFactory(new JSON().gson);
        H.a(gsonFactory, "factory == null");
        adv2Builder.d.add(gsonFactory);

        client = adv2Builder.a();

        F.a_2 anonymousAdv2Builder = new F.a_2();
        anonymousAdv2Builder.a("https://labs-api.geocaching.com/");
        anonymousAdv2Builder.a(sa.a(new Interceptor[]{GcLoginInterceptor.LABS_CONSUMERKEY_INTERCEPTOR}));
        g_2 anonymousCallAdapterFactory = g_2.a();
        H.a(anonymousCallAdapterFactory, "factory == null");
        anonymousAdv2Builder.e.add(anonymousCallAdapterFactory);
        k_2 anonymousScalarsFactory = new k_2();
        H.a(anonymousScalarsFactory, "factory == null");
        anonymousAdv2Builder.d.add(anonymousScalarsFactory);
        GsonCustomConverterFactory anonymousGsonFactory = new GsonCustomConverterFactory(new JSON().gson);
        H.a(anonymousGsonFactory, "factory == null");
        anonymousAdv2Builder.d.add(anonymousGsonFactory);

        anonymousClient = anonymousAdv2Builder.a();
    }

    public static <S> S createService(Class<S> serviceClass) {
        return client.a(serviceClass);
    }

    /**
     * Used only for the first live-map page, which therefore goes out without the login
     * interceptor.
     */
    public static <S> S createAnonymousService(Class<S> serviceClass) {
        return anonymousClient.a(serviceClass);
    }

    public static i_2<h_2> adventuresSearch() {
        // These values are read once and captured, so every page of one search uses the same
        // point.
        final double latitude = c.i.p.j_2.d.getLatitude();
        final double longitude = c.i.p.j_2.d.getLongitude();

        return createService(LabsApi.class).adventuresSearch(0, 500,  latitude, longitude)
                .b(g.c.f.b_2.b())
                .a(g.c.f.b_2.b())
                .b(json -> {

                        List<AdventureModel> adventures = ((AdventureModelV2) new JSON().gson.a(json, new a_2<AdventureModelV2>() {}.type)).model;

                        // TotalCount from the first response is capped at 1000, which bounds the
                        // number of page requests.
                        int maxcount = Math.min(1000, json.e().a("TotalCount").c());

                        // fetch the remaining pages of 500, capped at 1000 results in total
                        if (maxcount > 500) {
                            // dstart counts the results still to fetch, and maxcount - dstart is
                            // the first argument of the next page. For TotalCount 820, dstart
                            // starts at 320, one page starting at 500 is requested, and dstart
                            // falls to -180, ending the loop. For 1500, the cap gives 1000 and
                            // again a single page at 500.
                            int dstart = maxcount - 500;
                            while (dstart > 0) {
                                h_2 moreJson = (h_2) createService(LabsApi.class).adventuresSearch(maxcount - dstart, 500,  latitude, longitude)
                                        .b(g.c.f.b_2.b())
                                        .a(g.c.f.b_2.b())
                                        .d()
                                        .b();
                                List<AdventureModel> moreMods = ((AdventureModelV2) new JSON().gson.a(moreJson, new a_2<AdventureModelV2>() {}.type)).model;
                                adventures.addAll(moreMods);
                                dstart -= 500;
                            }
                        }

                        // The merged list is wrapped in a fresh AdventureModelV2 and converted
                        // back to the same JSON type, so callers get one object shaped like a
                        // single page.
                        AdventureModelV2 bigAdv = new AdventureModelV2();
                        bigAdv.model = adventures;
                        h_2 jo = new JSON().gson.b(bigAdv, new a_2<AdventureModelV2>() {}.type);
                        return jo;
                })
                .a(b_2.a());
    }

    public static void doImport(String tablename, AdventureModel model) {
        Vector<d_2> vec = new Vector<>();
        // i depends only on the id string, so the same adventure yields the same i on every
        // import.
        int i = Math.abs(model.getId().toString().hashCode());
        d_2 tmpEnt = new d_2(tablename);

        tmpEnt.f = c.i.f.a_2.Q;
        tmpEnt.r = SIZE_TYPES.OTHER.getName();
        tmpEnt.c_4 = model.getTitle();
        tmpEnt.b_4 = sa.a("LB", i);
        if (model.getLocation() != null) {
            // Coordinates are scaled by 1E6 and truncated to int; for example, latitude 51.5
            // becomes 51500000 and longitude -0.25 becomes -250000. A missing location is stored
            // as 0,0.
            tmpEnt.d = new int[]{(int)(model.getLocation().getLatitude() * 1E6), (int)(model.getLocation().getLongitude() * 1E6)};
        } else {
            tmpEnt.d = new int[]{0,0};
        }
        tmpEnt.O = model.getSmartLinkString();
        tmpEnt.z = model.getId().toString();
        tmpEnt.w_2 = "";
        tmpEnt.t_2 = true;
        tmpEnt.v = "";
        tmpEnt.u = true;
        vec.add(tmpEnt);

        ContentProviderClient prov = null;
        // Any exception raised in this block is caught and dropped, so the caller gets no sign of
        // a failed import.
        try {
            prov = MainApplication.e().acquireContentProviderClient(GCDContentProvider.c(tablename));
            // getLocalContentProvider returns the provider object only when the provider runs in
            // this process.
            GCDContentProvider gcp = ((GCDContentProvider) prov.getLocalContentProvider());
            gcp.b(GCDContentProvider.c(tablename), vec);
            prov.release();

            // Object.wait may only be called while holding the object's monitor, hence the
            // synchronized block. The thread pauses for up to 250 ms unless notified.
            synchronized (prov)
            {
                prov.wait(250);
            }
            // Nulling prov stops finally from releasing the client again on the normal path; if an
            // exception occurs before release, finally does the release.
            prov = null;
        } catch (InterruptedException e) {
        } catch (Exception e) {
        }
        finally
        {
            if (prov != null)
                prov.release();
        }
    }
    /**
     * Builds rows exactly as doImport does, but for every model in chunk and always for
     * sqlite_internal_live, with one provider call and no pause. It returns chunk unchanged, which
     * lets it be passed as the c.c.a.a.c_2 function below.
     */
    public static List<AdventureModel> doImportForLiveMap(List<AdventureModel> chunk) {
        Vector<d_2> vec = new Vector<>();
        for (int j = 0; j < chunk.size(); j++) {
            AdventureModel model = chunk.get(j);
            int i = Math.abs(model.getId().toString().hashCode());
            d_2 tmpEnt = new d_2("sqlite_internal_live");
            tmpEnt.f = c.i.f.a_2.Q;
            tmpEnt.r = SIZE_TYPES.OTHER.getName();
            tmpEnt.c_4 = model.getTitle();
            tmpEnt.b_4 = sa.a("LB",i);
            if (model.getLocation() != null) {
                tmpEnt.d = new int[]{(int)(model.getLocation().getLatitude() * 1E6), (int)(model.getLocation().getLongitude() * 1E6)};
            } else {
                tmpEnt.d = new int[]{0,0};
            }
            tmpEnt.O = model.getSmartLinkString();
            tmpEnt.z = model.getId().toString();
            tmpEnt.w_2 = "";
            tmpEnt.t_2 = true;
            tmpEnt.v = "";
            tmpEnt.u = true;
            vec.add(tmpEnt);
        }
        ContentProviderClient prov = null;
        try {
            prov = MainApplication.e().acquireContentProviderClient(GCDContentProvider.c("sqlite_internal_live"));
            GCDContentProvider gcp = ((GCDContentProvider) prov.getLocalContentProvider());
            gcp.b(GCDContentProvider.c("sqlite_internal_live"), vec);
            prov.release();
            prov = null;
        } catch (Exception e) {
        }
        finally
        {
            if (prov != null) {
                prov.release();
            }
        }

        return chunk;
    }
    /**
     * This flag is public and mutable. When true, each fetched page is imported in a single call;
     * otherwise the page goes to c.c.a.h_2 with 100,100 and doImportForLiveMap.
     */
    public static boolean SAVE_ALL_AT_ONCE = true;

    public static void adventuresSearchForLiveMap(final double lat, final double lon, double meters) {
        // All the work happens inside the lambda. The chain's final value is discarded, so the
        // method's only effect is the imports.
        createAnonymousService(LabsApi.class).adventuresSearch(0, 100,  lat, lon, meters)
                .b(json -> {
                        // A TotalCount of 0 skips parsing and importing entirely.
                        int maxcount = Math.min(1000, json.e().a("TotalCount").c());

                        String message = "adventuresSearchForLiveMap() called with: lat = [" + lat + "], lon = [" + lon + "], radiusMeters = [" + meters + "] --> totalCount = [" + maxcount + "]";

                        if (maxcount > 0) {
                            List<AdventureModel> adventures = ((AdventureModelV2) new JSON().gson.a(json, new a_2<AdventureModelV2>() {}.type)).model;

                            if (SAVE_ALL_AT_ONCE) {
                                doImportForLiveMap(adventures);
                            } else {
                                c.c.a.h_2.a(adventures).a(100,100).a((c.c.a.a.c_2<List<AdventureModel>>) LabsApiClient::doImportForLiveMap);
                            }

                            if (maxcount > 100) {
                                // Paging mirrors adventuresSearch in steps of 100. For TotalCount
                                // 250, dstart starts at 150, pages start at 100 and 200, and
                                // dstart ends at -50.
                                int dstart = maxcount - 100;
                                while (dstart > 0) {
                                    // json is reassigned on each page, so the lambda returns the
                                    // last page rather than the first.
                                    json = (h_2) createService(LabsApi.class).adventuresSearch(maxcount - dstart, 100, lat, lon, meters)

                                            .d()
                                            .b();
                                    List<AdventureModel> adventures2 = ((AdventureModelV2) new JSON().gson.a(json, new a_2<AdventureModelV2>() {
                                    }.type)).model;

                                    if (SAVE_ALL_AT_ONCE) {
                                        doImportForLiveMap(adventures2);
                                    } else {
                                        c.c.a.h_2.a(adventures2).a(100,100).a((c.c.a.a.c_2<List<AdventureModel>>) LabsApiClient::doImportForLiveMap);
                                    }
                                    dstart -= 100;
                                }
                            }
                        }
                        return json;
                })
                .d()
                .b();
    }
}
