/*
 * Creates a field note for a cache and publishes it in one CreateFieldNoteAndPublish call,
 * appending the default signature to the text. On success it returns the new log's GUID from the
 * reply. If the Log object or its Guid cannot be read, it returns an empty string instead.
 */
package com.evrevia.api.live;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.LogEntryKind;
import com.evrevia.logtype.LogType;
import com.evrevia.util.SignatureTemplate;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

import java.util.Date;

public class PublishFieldNote extends GcApiClient {
	public static ApiResult publish(LogType type, String gc, Date dateLogged,
			String text, LogEntryKind kind, boolean fav) {
		try {

			String body = text;
			// Non-empty text gets a blank line followed by the signature, and empty text becomes
			// the signature alone. A null text throws here and ends up as an exception result.
			if (!body.isEmpty()) {
				body += "\r\n\r\n" + SignatureTemplate.getDefaultSignature();
			} else {
				body = SignatureTemplate.getDefaultSignature();
			}

			JsonWriter writer = new JsonWriter();
			// FavoriteThisCache is true only when the note is promoted to a log and fav is set.
			// The cache code is upper-cased before sending.
			writer.object().key("AccessToken")
					.value("{AccessToken}").key("CacheCode").value(gc.toUpperCase())
					.key("WptLogTypeId").value(type.wptLogTypeId).key("UTCDateLogged")
					.value(formatDate(dateLogged)).key("Note").value(body)
					.key("PromoteToLog").value(kind.value).key("FavoriteThisCache")
					.value(kind.value & fav).endObject();

			String json = requestJsonWithBody("CreateFieldNoteAndPublish",
					writer.toString());
			JsonObject o = (JsonObject) new JsonParser(json).nextValue();
			JsonObject status = o.getJsonObject("Status");
			if (status.getInt("StatusCode") == 0) {
				String logGuid;
				try {
					logGuid = o.getJsonObject("Log").getString("Guid");
				} catch (Exception ex) {
					logGuid = "";
				}
				return new ApiResult("OK", logGuid);
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
