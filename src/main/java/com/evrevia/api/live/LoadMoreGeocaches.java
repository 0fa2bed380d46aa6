/*
 * Fetches the next page of an earlier geocache search through GetMoreGeocaches. It uses the shared
 * loadedCacheCount as the start index and adds each page's length to it. SearchGeocaches and
 * SearchGeocachesNear set that count, so this call continues from where one of them left off.
 */
package com.evrevia.api.live;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

public class LoadMoreGeocaches extends GcApiClient {
	public static ApiResult loadMore(int maxPerPage, int logCount, boolean lite) { 
		try {
			String json;

			JsonWriter writer = new JsonWriter();  
			// Lite data is requested when the user is not premium, when the caller asks for it, or
			// when the lite-API preference is on. Page size is capped at 50, so a request for 80
			// sends 50.
			writer.object().key("AccessToken")
					.value("{AccessToken}")
					.key("IsLite").value(
							!AuthUtils.isPremium() || 
							lite || 
							PreferenceMigrator.getPrefs().getBoolean(PrefKeys.useLiteApiPref, false))
							.key("StartIndex").value(loadedCacheCount)
					.key("MaxPerPage").value(maxPerPage > 50 ? 50L : maxPerPage).key("TrackableLogCount").value(0L)
					.key("GeocacheLogCount").value(logCount).endObject();

			json = requestJsonWithBody("GetMoreGeocaches", writer.toString());

			JsonObject o = (JsonObject) new JsonParser(json).nextValue();
			JsonObject status = o.getJsonObject("Status");
			// An empty page is handled like a failed status, so loadedCacheCount grows only when
			// caches arrive.
			if (status.getInt("StatusCode") == 0 && o.getJsonArray("Geocaches").length() > 0) {
				loadedCacheCount = loadedCacheCount + o.getJsonArray("Geocaches").length();

				return new ApiResult("OK", o.getJsonArray("Geocaches"));
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
