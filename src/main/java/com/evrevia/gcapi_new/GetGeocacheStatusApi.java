/*
 * Asking for the status of several caches is a POST request. Only codes that start with GC, in any
 * letter case, go into the body; the request runs without a progress dialog.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetGeocacheStatusResult;

import java.util.Collection;
import java.util.Vector;

public class GetGeocacheStatusApi extends GcApiRequest {

    // ========== Fields ==========

    public String AccessToken;
    public String[] CacheCodes;

    // ========== Constructors ==========

    public GetGeocacheStatusApi(final Context context, final Collection<String> cacheCodes, final IGCApiCallback callback) {
        this.serviceName = "GetGeocacheStatus";
        this.httpMethod = HttpMethod.POST;
        this.callback = callback;
        this.resultClass = GetGeocacheStatusResult.class;

        AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
        // Filtering happens before execute, so the body only ever holds codes that passed the
        // prefix test.
        CacheCodes = filterGeocacheCodes(cacheCodes);

        execute(context, null);
    }

    /**
     * Keeps a code when its upper-cased form starts with "GC" but stores it as given: "gc1a2b" is
     * kept unchanged and "TB123" is dropped. An empty collection gives an empty array, and the
     * original order is kept.
     */
    private String[] filterGeocacheCodes(final Collection<String> cacheCodes) {
        Vector<String> filteredCodes = new Vector<>(cacheCodes.size());
        for (String cacheCode : cacheCodes) {
            if (cacheCode.toUpperCase().startsWith("GC")) {
                filteredCodes.add(cacheCode);
            }
        }

        return filteredCodes.toArray(new String[filteredCodes.size()]);
    }
}
