/*
 * Downloads a zipped pocket query by its GUID into the target file. The messenger is passed to the
 * request so it can report progress, and the reply is turned into an ApiResult.
 */
package com.evrevia.api.live;

import android.os.Messenger;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;

import java.io.File;

public class DownloadPocketQuery extends GcApiClient {
	public static ApiResult download(String guid, Messenger progressCallback,
			File targetFile) {
		try {
			String json = executeRequest("GetPocketQueryZippedFile?pocketQueryGuid="
					+ guid, null, progressCallback, targetFile);

			// A plain "OK" reply counts as success. Any other reply is parsed as JSON, and its
			// Status code decides the result.
			if (json.equals("OK")) {				
				return new ApiResult("OK", "");
				
			} else {
				JsonObject o = (JsonObject) new JsonParser(json).nextValue();

				JsonObject status = o.getJsonObject("Status");
				if (status.getInt("StatusCode") == 0) {
					return new ApiResult("OK", "");
				} else {
					return createStatusException(status);
				}
			}

		} catch (Exception ex) {
			return new ApiResult(ex);
		}
	}
}
