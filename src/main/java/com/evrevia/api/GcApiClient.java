/*
 * Static entry point for calls to a remote JSON web API, built around one shared client instance
 * whose access token is parsed from the stored session string. getInstance builds that instance
 * lazily, and rebuilds it after reset or after a failed parse. executeRequest asks the instance
 * for the token on every call and either returns the response text or, when given a target file,
 * streams a base64 zipped payload out of the response into that file. The request helpers are thin
 * wrappers that choose the body and progress arguments for executeRequest. parseDate and
 * formatDate convert between Date and the "/Date(ms)/" text form, and createStatusException turns
 * a status block into an ApiResult.
 */
package com.evrevia.api;

import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Base64InputStream;

import com.evrevia.net.HttpRequest;
import com.evrevia.service.ServiceMessages;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Response;

import org.oscim.utils.IOUtils;

public class GcApiClient {

	/**
	 * Shared client; getInstance replaces it only when it is null or when instanceValid is false.
	 */
	private static GcApiClient instance = null;
	/**
	 * Set only after a token was parsed, so a failed parse makes the next getInstance call try
	 * again.
	 */
	private static boolean instanceValid = false;
	/**
	 * Holds the last non-null progress messenger passed to executeRequest and keeps it across
	 * calls, so a later download without a messenger still reports its size here.
	 */
	public static Messenger progressMessenger;

	/**
	 * Null until getInstance parses a token; requireAccessToken turns null into
	 * NotLoggedInException.
	 */
	private String accessToken;

	protected GcApiClient() {
	}

	private GcApiClient(String token) {
	}

	private String requireAccessToken() throws NotLoggedInException {
		if (accessToken == null) {
			throw new NotLoggedInException();
		}
		return accessToken;
	}

	/**
	 * Returns a placeholder string instead of throwing when no token is set.
	 */
	public String getAccessTokenOrDefault() {
		if (accessToken == null) {
			return "__INVALID_TOKEN__";
		} else {
			return accessToken;
		}
	}

	/**
	 * Returns the token encoded with URLEncoder for use in a query string, as the GET path of
	 * executeRequest needs.
	 */
	public String getEncodedAccessToken() throws NotLoggedInException {
		return URLEncoder.encode(requireAccessToken());
	}

	public static GcApiClient getInstance() {
		if (instance == null || instanceValid == false) {
			String loginString = SessionPrefs.getAccessToken();
			try {
				instance = new GcApiClient("");
				// Keeps the text between the first ':' and the first '<br>', trimmed, so 'Token:
				// abc <br>' gives 'abc'. If '<br>' is missing, indexOf returns -1 and substring
				// throws, which lands in the catch below.
				instance.accessToken = loginString.substring(loginString.indexOf(":") + 1, loginString.indexOf("<br>")).trim();
				instanceValid = true;
			} catch (Exception e) {
				// The fallback instance has no token, so requests fail with NotLoggedInException
				// until a later call parses one.
				instance = new GcApiClient("");
			}
		}
		return instance;
	}

	/**
	 * Makes the next getInstance call reread the token from SessionPrefs.
	 */
	public static void reset() {
		instance = null;
		instanceValid = false;
	}

	/**
	 * executeRequest appends its url argument to this root, so that argument must be a relative
	 * method path.
	 */
	public static String getBaseUrl() {
		if (isProduction()) {
			return "https://api.groundspeak.com/LiveV6/Geocaching.svc/";
		}
		return "https://staging.api.groundspeak.com/Live/V6Beta/geocaching.svc/";
	}

	protected static int loadedCacheCount;
	protected static int totalMatchingCaches;

	protected static String executeRequest(String url, String json, Messenger progress, File downloadFile) throws Exception {

		HttpRequest client = new HttpRequest();

		if (progress != null) {
			progressMessenger = progress;
		}
		if (json != null) {
			// With a body, the token travels inside the JSON: every '{AccessToken}' placeholder is
			// replaced before sending, and only format=json goes on the URL.
			client.setUrl(getBaseUrl() + url + "?format=json").setBody((Object) json.replace("{AccessToken}", getInstance().requireAccessToken()));
		} else {
			// Without a body, the token goes on the query string, joined with '&' when url already
			// has a query, so 'GetX?id=1' becomes root + 'GetX?id=1&accessToken=...&format=json'.
			if (url.contains("?")) {
				client.setUrl(getBaseUrl() + url + "&accessToken=" + getInstance().getEncodedAccessToken() + "&format=json");
			} else {
				client.setUrl(getBaseUrl() + url + "?accessToken=" + getInstance().getEncodedAccessToken() + "&format=json");
			}
		}

		// In download mode the response is read as a stream rather than as text, and the method
		// returns 'OK' once the file is written.
		if (downloadFile != null) {
			Response ho = client.newCall().execute();
			if (ho.isSuccessful() == false) {
				// A failed status stops here, before the target file is opened.
				throw new RuntimeException(ho.message());
			}
			long filesize = ho.body().contentLength();
			long lastMsgSent = 0;
			if (progressMessenger != null) {
				// contentLength is -1 when the size is unknown, so 0 is sent as the total in that
				// case.
				progressMessenger.send(ServiceMessages.createLongMessage(filesize >= 0 ? filesize : 0));
			}
			InputStream is = ho.body().byteStream();
			OutputStream file = new BufferedOutputStream(new FileOutputStream(downloadFile));
			try {
				int counter = 0;
				// Find zipped file base64 encoded block
				{
					// Limits the marker search to the first 1000 characters; if the marker is not
					// found by then, or the stream ends first, the plain Exception below ends the
					// download.
					int async = 1000;
					int matchCount = 0;
					String targetStr = "\"ZippedFile\":\"";
					boolean matchMade = false;
					int ch;
					while ((ch = is.read()) != -1 && async > 0) {
						async--;
						// matchCount is how many leading characters of targetStr have matched so
						// far; a mismatch resets it to zero.
						if (targetStr.charAt(matchCount) == ch) {
							matchCount++;
							if (matchCount == targetStr.length()) {
								//At this point `is` will hold the rest of the file, which should be only the zipped file
								matchMade = true;
								break;
							}
						} else {
							matchCount = 0;
						}
					}
					if (!matchMade) {
						throw new Exception();
					}
					is = new Base64InputStream(is, Base64.DEFAULT);
				}

				// Save the file
				int r;
				// From here on, reads go through the Base64InputStream, so the file receives
				// decoded bytes and counter counts decoded bytes.
				while ((r = is.read()) != -1) {
					file.write(r);
					counter++;
					long now = System.currentTimeMillis();
					// Sends at most one progress message per 500 ms; a failed send is ignored so
					// the download continues.
					if (now - lastMsgSent > 500) {
						try {
							if (progress != null) {
								// Byte counts go only to this call's progress argument, while the
								// size message above goes to progressMessenger.
								progress.send(ServiceMessages.createIntMessage(counter));
							}
						} catch (RemoteException e) {
						}
						lastMsgSent = now;
					}
				}
			} finally {
				// Runs on success and on failure alike, so a failed download can leave a partial
				// file at downloadFile.
				IOUtils.closeQuietly(file);
				IOUtils.closeQuietly(is);
			}
			return "OK";
		} else {
			// Calls without a download file return the response text from HttpRequest.executeSync.
			return client.executeSync();
		}

	}

	/**
	 * Joins the three status fields with newlines, so StatusCode 2, message 'Bad' and details 'x'
	 * give 'StatusCode = 2', 'Bad' and 'x' on separate lines.
	 */
	protected static ApiResult createStatusException(JsonObject json) throws JSONException {
		String Details = "";
		Details += "StatusCode = " + json.getInt("StatusCode") + "\n";
		Details += json.getString("StatusMessage") + "\n";
		Details += json.getString("ExceptionDetails");
		return new ApiResult(Details);
	}

	protected static String requestJson(String url) throws Exception {
		return requestJsonWithProgress(url, (Messenger) null);
	}

	protected static String requestJsonWithProgress(String url, Messenger progress) throws Exception {
		return executeRequest(url, null, progress, null);
	}

	protected static String requestJsonWithBody(String url, String json) throws Exception {
		return requestJsonWithBodyAndProgress(url, json, null);
	}

	protected static String requestJsonWithBodyAndProgress(String url, String json, Messenger progress) throws Exception {
		return executeRequest(url, json, progress, null);
	}


	/**
	 * Produces the '/Date(ms)/' form that parseDate reads, with no zone suffix: epoch 1000 gives
	 * '/Date(1000)/'.
	 */
	public static String formatDate(Date date) {
		return "/Date(" + date.getTime() + ")/";
	}

	/**
	 * Strips the wrapper, splits the millis from an optional '+hhmm' or '-hhmm' suffix, then
	 * shifts the instant by that zone's offset so the Date carries the zone's wall-clock time. For
	 * example, '/Date(1000+0200)/' uses zone GMT+0200 with offset 7200000 and returns
	 * Date(7201000); without a suffix the zone is GMT and the value is unchanged.
	 */
	public static Date parseDate(String json) {
		String datestr = json.replace("/Date(", "").replace(")/", "");
		String[] parts = datestr.split("[+-]");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(parts[0]));
		if (parts.length == 2) {
			if (datestr.contains("+")) {
				cal.setTimeZone(TimeZone.getTimeZone("GMT+" + parts[1]));
			} else {
				cal.setTimeZone(TimeZone.getTimeZone("GMT-" + parts[1]));
			}
		} else {
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		}

		Date result = cal.getTime();
		// setTimeZone does not move the instant itself, so adding this offset is the only effect
		// of the suffix.
		int offset = cal.getTimeZone().getOffset(result.getTime());

		Calendar baseOut = Calendar.getInstance();
		baseOut.setTime(result);
		baseOut.add(Calendar.MILLISECOND, offset);
		return baseOut.getTime();

	}

	/**
	 * Signals that no access token is set; requireAccessToken throws it and executeRequest lets it
	 * propagate.
	 */
	private class NotLoggedInException extends Exception {

	}

	/**
	 * Selects which API root getBaseUrl returns.
	 */
	public static boolean isProduction() {
		return true;
	}

}
