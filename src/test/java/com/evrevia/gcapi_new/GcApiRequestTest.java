/*
 * Feeds a reply's JSON straight to GcApiRequest.onResult, with SearchForGeocachesResult as the
 * result class, and catches what the callback receives. StatusCode 0 gives an OK status with the
 * Geocaches array filled, while any other code is not OK and prints as "code: message".
 */
package com.evrevia.gcapi_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.SearchForGeocachesResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcApiRequestTest {
    private IGCApiResult received;

    private IGCApiResult reply(String json) {
        // GcApiRequest is subclassed anonymously with no overrides, so only its own result
        // handling runs.
        GcApiRequest request = new GcApiRequest() {
        };
        request.resultClass = SearchForGeocachesResult.class;
        // The callback stores the result in a field, which reply returns right after onResult;
        // this works only because onResult calls it before returning.
        request.callback = (ex, result) -> received = result;
        // Passing null as the first argument makes this the path with no exception.
        request.onResult(null, (JsonObject) new JsonParser().parse(json));
        return received;
    }

    @Test
    public void onlyStatusCodeZeroIsOk() throws Exception {
        SearchForGeocachesResult ok = (SearchForGeocachesResult) reply(
                "{\"Status\":{\"StatusCode\":0,\"StatusMessage\":\"OK\"},\"Geocaches\":[{\"Code\":\"GC1\"},{\"Code\":\"GC2\"}]}");
        assertTrue(ok.getStatus().isOK());
        assertEquals(2, ok.Geocaches.length());
        assertEquals("GC2", ok.Geocaches.getJsonObject(1).getString("Code"));

        IGCApiResult failed = reply("{\"Status\":{\"StatusCode\":13,\"StatusMessage\":\"The Geocache was not found.\"}}");
        assertFalse(failed.getStatus().isOK());
        // The status prints as its code, a colon and a space, then StatusMessage.
        assertEquals("13: The Geocache was not found.", failed.getStatus().toString());
    }
}
