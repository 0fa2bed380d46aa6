/*
 * Fetches the signed-in user's profile with one GetYourUserProfile call. The request sends an
 * empty ProfileOptions object and a DeviceInfo block of fixed zeros and "Unknown" strings. On
 * StatusCode 0 the reply goes to UserProfile, and any other status goes through
 * createStatusException. Any thrown exception, including a parse or cast failure, becomes an
 * ApiResult carrying that exception.
 */
package com.evrevia.api.live;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.UserProfile;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

public class GetOwnProfile extends GcApiClient {
	public static ApiResult requireAccessToken() {		 
		try {
			JsonWriter writer = new JsonWriter();
			writer.object().key("AccessToken")
					.value("{AccessToken}").key("ProfileOptions").object()
					.endObject()
					.key("DeviceInfo")
					.object()
					.key("ApplicationCurrentMemoryUsage").value(0L)
					.key("ApplicationPeakMemoryUsage").value(0L)
					.key("ApplicationSoftwareVersion").value("V1.0")
					.key("DeviceManufacturer").value("Unknown")
					.key("DeviceName").value("Unknown")
					.key("DeviceOperatingSystem").value("Unknown")
					.key("DeviceTotalMemoryInMB").value(0L)
					.key("DeviceUniqueId").value("Unknown")
					.key("MobileHardwareVersion").value("Unknown")
					.key("WebBrowserVersion").value("Unknown").endObject().endObject();
			
			String json = requestJsonWithBody("GetYourUserProfile",
					writer.toString());
			JsonObject o = (JsonObject) new JsonParser(json).nextValue();

			JsonObject status = o.getJsonObject("Status");
			if (status.getInt("StatusCode") == 0) {
				// UserProfile receives the full JSON text, not the parsed object.
				UserProfile profile = new UserProfile(json);
				return new ApiResult("OK", profile);
			} else {
				return createStatusException(status);
			}
		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}	
}
