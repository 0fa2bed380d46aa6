/*
 * Collects all of the user's trackables by paging GetUsersTrackables thirty at a time and
 * appending each page to one array. Paging stops at the first page that holds fewer than thirty
 * entries.
 */
package com.evrevia.api.live;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

public class ListUserTrackables extends GcApiClient {
	public static ApiResult requireAccessToken() {
		try {
			JsonArray totalTrackables = new JsonArray();
			JsonWriter writer;
			String json;
			int totalResults = 30;
			// Offset of the next page, advanced by maxPerPage after each full page: 0, then 30,
			// then 60.
			int startIndex = 0;
			int maxPerPage = 30;

			while (true) {
				writer = new JsonWriter();
				writer.object().key("AccessToken").value("{AccessToken}")
						.key("StartIndex").value(startIndex).key("MaxPerPage").value(maxPerPage)
						.key("TrackableLogsCount").value("0")
						.key("CollectionOnly").value("false").endObject();

				json = requestJsonWithBody("GetUsersTrackables",
						writer.toString());

				JsonObject o = (JsonObject) new JsonParser(json).nextValue();
				JsonObject status = o.getJsonObject("Status");

				if (status.getInt("StatusCode") == 0) {
					JsonArray trackables = o.getJsonArray("Trackables");
					totalTrackables.append(trackables);
					totalResults = trackables.length();

					// A full page means there may be more trackables to fetch
					if (totalResults >= maxPerPage) {
						startIndex += maxPerPage;
						continue;
					}
				} else {
					// A failed status after at least one good page ends paging and returns what
					// was gathered. Only a failure on the first page is reported as an error.
					if (totalTrackables.length() > 0) {
						break;
					} else {
						return createStatusException(status);
					}
				}

				break;
			}

			return new ApiResult("OK", totalTrackables);
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
