/*
 * Posts a log for a trackable through CreateTrackableLog. The tracking number is upper-cased, and
 * the cache code and note are added only when they are non-null.
 */
package com.evrevia.api.live;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.logtype.LogType;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

import java.util.Date;
import java.util.TimeZone;

public class PostTrackableLog extends GcApiClient {
	public static ApiResult publish(LogType type, String gc, Date dateLogged,
			String tb, String text) {
		// The fixed GMT-8 zone has an offset of -28,800,000 ms, so subtracting it adds eight
		// hours: a log time of 10:00 is sent as 18:00.
		try {
			// Shift the log date by the GMT-8 offset before formatting
			Date gmtDate = new Date(dateLogged.getTime()
					- TimeZone.getTimeZone("GMT-8").getOffset(dateLogged.getTime()));

			JsonWriter writer = new JsonWriter();
			writer.object().key("AccessToken")
					.value("{AccessToken}").key("TrackingNumber")
					.value(tb.toUpperCase()).key("UTCDateLogged")
					.value(formatDate(gmtDate)).key("LogType").value(type.wptLogTypeId);
			if (gc != null)
				writer.key("CacheCode").value(gc);
			if (text != null)
				writer.key("Note").value(text);
			// The object is closed only after the optional keys, so CacheCode and Note land inside
			// it.
			writer.endObject();

			String json = requestJsonWithBody("CreateTrackableLog",
					writer.toString());
			JsonObject o = (JsonObject) new JsonParser(json).nextValue();
			JsonObject status = o.getJsonObject("Status");
			if (status.getInt("StatusCode") == 0) {
				String logGuid = "";
				return new ApiResult("OK", logGuid);
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
