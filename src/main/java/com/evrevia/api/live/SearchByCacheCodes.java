/*
 * Looks up specific geocaches by code with SearchForGeocaches, asking for up to five logs per
 * cache. Lite data is requested unless the user is premium and the lite preference is off.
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

import java.util.Vector;

public class SearchByCacheCodes extends GcApiClient {
	public static ApiResult searchByCodes(Vector<String> cacheCodes) {
		// The request is limited to 50 codes. setSize truncates the caller's own vector, dropping
		// every code after the fiftieth.
		if (cacheCodes.size() > 50) {
			cacheCodes.setSize(50);
		}
		try {
			String json;

			JsonWriter writer = new JsonWriter();
			writer.object().key("AccessToken")
					.value("{AccessToken}").key("IsLite").value(
							!AuthUtils.isPremium() ||
							PreferenceMigrator.getPrefs().getBoolean(PrefKeys.useLiteApiPref, false))
					.key("IsSummaryOnly").value(false)
					.key("MaxPerPage").value(cacheCodes.size()).key("GeocacheLogCount").value(5L)
					.key("CacheCode").object().key("CacheCodes").value(cacheCodes).endObject().endObject();

			json = requestJsonWithBody("SearchForGeocaches", writer.toString());

			JsonObject o = (JsonObject) new JsonParser(json).nextValue();
			JsonObject status = o.getJsonObject("Status");
			// A zero status with no geocaches is still routed through createStatusException.
			if (status.getInt("StatusCode") == 0 && o.getJsonArray("Geocaches").length() > 0) {
				return new ApiResult("OK", o.getJsonArray("Geocaches"));
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
