/*
 * Looks up a list of cache codes in lite mode without logs. Caches found or hidden by the
 * logged-in user are left out unless the matching live-map preferences allow them. Each call
 * stores the remaining cache allowance from the reply in the public static cachesLeft and logs how
 * long a successful call took.
 */
package com.evrevia.api.live;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

import java.util.List;

public class SearchCodesExcludingUsers extends GcApiClient {
	/**
	 * Stays -1 until a reply has been read. After that, each call overwrites it, even when the
	 * status is not zero.
	 */
	public static int cachesLeft = -1;
	public static ApiResult searchExcluding(List<String> codes) {
		long start = System.currentTimeMillis();
		try {
			String login = SessionPrefs.getUserName();
			String json;

			JsonWriter writer = new JsonWriter();
			writer.object().key("AccessToken").value("{AccessToken}")
					.key("IsLite").value(true).key("MaxPerPage").value(codes.size())
					.key("GeocacheLogCount").value(0L);
			// Each exclusion names only the current user, whose name is taken from the session
			// before the request is built.
			if (!PreferenceMigrator.getPrefs().getBoolean(PrefKeys.showFoundOnLiveMapPref, false)) {
				writer.key("NotFoundByUsers").object().key("UserNames").array()
						.value(login).endArray().endObject();
			}
			if (!PreferenceMigrator.getPrefs().getBoolean(PrefKeys.showOwnedOnLiveMapPref, false)) {
				writer.key("NotHiddenByUsers").object().key("UserNames").array()
						.value(login).endArray().endObject();
			}
			writer.key("CacheCode").object().key("CacheCodes").value(codes).endObject().endObject();

			json = requestJsonWithBody("SearchForGeocaches", writer.toString());

			JsonObject o = (JsonObject) new JsonParser(json).nextValue();
			JsonObject status = o.getJsonObject("Status");
			
			// This is read before the status check, so a reply without CacheLimits throws and
			// becomes an exception result.
			cachesLeft = o.getJsonObject("CacheLimits").getInt("CachesLeft");
			System.out.println(" ---> CACHES LEFT " + cachesLeft);

			JsonArray geocaches = o.getJsonArray("Geocaches");
			if (status.getInt("StatusCode") == 0 && geocaches.length() > 0) {
				TraceLog.logDebug("Got " + geocaches.length() + " in "
					+ (System.currentTimeMillis() - start) + " ms");
				return new ApiResult("OK", geocaches);
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
