/*
 * Requests the user's pocket query list in one call and, on StatusCode 0, returns the
 * PocketQueryList JSON array itself. Other statuses go through createStatusException, and thrown
 * exceptions are wrapped in an ApiResult.
 */
package com.evrevia.api.live;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;

public class ListPocketQueries extends GcApiClient{
	public static ApiResult requireAccessToken() {
		try {
			String json = requestJson("GetPocketQueryList");
			JsonObject o = (JsonObject) new JsonParser(json).nextValue();

			JsonObject status = o.getJsonObject("Status");
			if (status.getInt("StatusCode") == 0) {				
				return new ApiResult("OK", o.getJsonArray("PocketQueryList"));
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex); 
		} 
	} 
}
