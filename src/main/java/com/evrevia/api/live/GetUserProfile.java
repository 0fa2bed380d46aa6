/*
 * Fetches another user's profile by numeric ID through GetAnotherUsersProfile, with the same
 * status handling as the own-profile request. Only the public-profile section can be switched on,
 * through publicData. Challenges, favorites, geocache, souvenir and trackable data are always
 * requested as false.
 */
package com.evrevia.api.live;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.UserProfile;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;

public class GetUserProfile extends GcApiClient {
	public static ApiResult fetch(long userId, boolean publicData) {		 
		try {
			JsonWriter writer = new JsonWriter();
			writer.object().key("AccessToken")
					.value("{AccessToken}").key("UserID").value(userId)
					.key("ProfileOptions").object()
					.key("ChallengesData").value(false).key("FavoritePointsData").value(false)
					.key("GeocacheData").value(false).key("PublicProfileData").value(publicData)
					.key("SouvenirData").value(false).key("TrackableData").value(false).endObject().endObject();
					
			String json = requestJsonWithBody("GetAnotherUsersProfile",
					writer.toString());
			JsonObject o = (JsonObject) new JsonParser(json).nextValue();

			JsonObject status = o.getJsonObject("Status");
			if (status.getInt("StatusCode") == 0) {
				// A zero status passes the raw reply text to UserProfile, which does its own
				// parsing.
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
