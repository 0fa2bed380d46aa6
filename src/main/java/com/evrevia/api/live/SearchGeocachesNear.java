/*
 * Searches for caches filtered by the given name within 50 km of a location. It returns at most
 * 30, each with as many logs as the refresh-log preference asks (10 by default). Lite data is
 * requested only for non-premium users.
 */
package com.evrevia.api.live;

import android.location.Location;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

public class SearchGeocachesNear extends GcApiClient {
	public static ApiResult searchNear(Location location, String filter) {
		try {
			String json;

			JsonWriter writer = new JsonWriter();
			writer.object().key("AccessToken")
					.value("{AccessToken}").key("IsLite").value(!AuthUtils.isPremium())
					.key("IsSummaryOnly").value(false)
					.key("MaxPerPage").value(30L)
					.key("GeocacheLogCount").value(PreferenceMigrator.getPrefs().getInt(PrefKeys.numLogsForRefreshPref, 10))
					.key("PointRadius").object().key("DistanceInMeters").value(50000L)
					.key("Point").object().key("Latitude").value(location.getLatitude())
					.key("Longitude").value(location.getLongitude()).endObject().endObject()
					.key("GeocacheName").object()
					.key("GeocacheName").value(filter)
					.endObject().endObject();

			json = requestJsonWithBody("SearchForGeocaches", writer.toString());

			JsonObject o = (JsonObject) new JsonParser(json).nextValue();
			JsonObject status = o.getJsonObject("Status");
			// Success needs a zero status and at least one cache; otherwise createStatusException
			// builds the result.
			if (status.getInt("StatusCode") == 0 && o.getJsonArray("Geocaches").length() > 0) {
				// Like SearchGeocaches, this resets the shared count that LoadMoreGeocaches uses
				// as its start index, here to at most 30.
				loadedCacheCount = o.getJsonArray("Geocaches").length();		

				return new ApiResult("OK", o.getJsonArray("Geocaches"));
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
