/*
 * Drives a website by scraping its HTML pages and posting its forms back. It signs in, reads
 * benchmark logs, log drafts, nearby cache codes and map session tokens, and creates pocket
 * queries, logs, e-mails and image uploads. Each operation except the captcha submission starts
 * with ensureLoggedIn. It then fetches a page, collects that page's hidden fields with
 * parseFormFields, appends the fields the page needs and posts them through request. One lazily
 * created instance holds the sign-in state, the captcha challenge and a cancel flag, which cancel
 * sets and the next request consumes. The static logDateFormat is replaced after each successful
 * sign-in.
 */
package com.evrevia.web;

import android.text.Html;

import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.logtype.LogType;
import com.evrevia.geocache.DraftLog;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.Position;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;

public class GeocachingSession {
	/**
	 * fetchLogDrafts formats each draft's date with this, and the resulting string is also the key
	 * its drafts are grouped under.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * This and sessionTokenPattern pull two quoted tokens out of the map page's script text for
	 * fetchSessionTokens.
	 */
	private static final Pattern userSessionPattern = Pattern.compile("UserSession\\('([^']+)'");
	private static final Pattern sessionTokenPattern = Pattern.compile("sessionToken:'([^']+)'");
	private static final Pattern titlePattern = Pattern.compile("<title>.*?\\s+(GC[a-zA-Z0-9]+)\\s+", Pattern.DOTALL);
	private static final Pattern logTextPattern = Pattern.compile("<textarea name=\"ctl00\\$ContentBody\\$LogBookPanel1\\$uxLogInfo\" .*?>(.*?)</textarea>", Pattern.DOTALL);
	/**
	 * Captures a code starting with GC that sits between two pipe characters, allowing whitespace
	 * and line breaks around it; searchNearbyCaches trims and collects every match.
	 */
	private static final Pattern cacheCodePattern = Pattern.compile("\\|[\\r\\n\\s]*?(GC[a-zA-Z0-9]+)[\\r\\n\\s]*?\\|", Pattern.DOTALL);
	/**
	 * Captures the 36-character id of a newly created pocket query from a link in the page
	 * returned after submitting it.
	 */
	private static final Pattern nearestPattern = Pattern.compile("www\\.geocaching\\.com/seek/nearest.aspx\\?pq=(........-....-....-....-............)", Pattern.CASE_INSENSITIVE);
	/**
	 * Captures everything between the log id parameter and the next double quote, which postLog
	 * returns as the new log's id.
	 */
	private static final Pattern uploadPattern = Pattern.compile("www\\.geocaching\\.com/mark/upload.aspx\\?LID=(.*?)\"", Pattern.CASE_INSENSITIVE);
	/**
	 * Only a selected option whose value is built from space, slash, dot, hyphen, M, d and y
	 * matches, and login uses that value directly as a SimpleDateFormat pattern.
	 */
	private static final Pattern dateOptionPattern = Pattern.compile("<option selected=\"selected\" value=\"([ /.Mdy-]+)\">");
	/**
	 * Matches only the literal hint "(MMM/dd/yyyy)", so only that one format can override
	 * logDateFormat in postLog.
	 */
	private static final Pattern dateHintPattern = Pattern.compile("<span id=\"ctl00_ContentBody_LogBookPanel1_uxDateFormatHint\">\\((MMM/dd/yyyy)\\)</span>");
	private static final Pattern photoPattern = Pattern.compile("<a href=\"(.*?)\" class=\"LogImage\"><img src=\"/images/icons/16/photo.png\" alt=\"photo\" />(.*?)</a>");

	/**
	 * Starts as month/day/year and is replaced by the account's preferred format after a
	 * successful sign-in; parseBenchmark parses visit dates with it and postLog formats dates with
	 * it.
	 */
	private static DateFormat logDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	/**
	 * Shared instance used by every static entry point.
	 */
	private static GeocachingSession instance;

	/**
	 * cancel aborts this call when one is stored here.
	 */
	private Call call = null;
	/**
	 * Set by cancel and consumed by throwIfCancelled, so only the next request fails.
	 */
	private boolean cancelled = false;

	private boolean loggedIn = false;
	/**
	 * Set when a sign-in or captcha submission lands on a page that asks for a captcha;
	 * verifyLogin reports it to the caller.
	 */
	private String captchaChallenge = null;

	public static String lastError = "";

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private GeocachingSession() {}

	/**
	 * Clears any pending cancel so it cannot abort this sign-in, and skips the network entirely
	 * once loggedIn is set.
	 */
	public boolean ensureLoggedIn() {
		cancelled = false;
		if (loggedIn)
			return true;

        // The stored refresh token is sent as the password.
        return login(SessionPrefs.getUserName(), SessionPrefs.getRefreshToken());
    }

	/**
	 * Returns true when the fetched page shows the user name between a closing and an opening
	 * angle bracket, either before or after posting the sign-in form.
	 */
	private boolean login(String username, String pass) {
		cancelled = false;
		try {
            String html = fetchPage("https://www.geocaching.com/account/signin");
            // A page that already shows the user name means an existing session, so no form is
            // posted.
            loggedIn = html.contains(">" + SessionPrefs.getUserName() + "<");
			if (loggedIn == false) {
                // Hidden fields are read only from the sign-in block onward; a page without that
                // id makes substring throw, and the catch below turns that into a false result.
                html = html.substring(html.indexOf("id=\"SignupSignin\""));
                ArrayList<FormField> formFields = parseFormFields(html);
                formFields.add(new FormField("UsernameOrEmail", username));
                formFields.add(new FormField("Password", pass));

                html = request("https://www.geocaching.com/account/signin", formFields);

				// A redirect body is followed by refetching the sign-in page, whose content then
				// decides loggedIn.
				if (html.contains("Object moved to "))
					html = fetchPage("https://www.geocaching.com/account/signin");

                loggedIn = html.contains(">" + SessionPrefs.getUserName() + "<");
            }
			// The challenge key is the text between the challenge URL prefix and the next double
			// quote.
			if (!loggedIn && html.contains("recaptcha")) {
				String urlPrefix = "recaptcha/api/challenge?k=";
				int challengePos = html.indexOf(urlPrefix) + urlPrefix.length();
				int challengeEnd = html.indexOf("\"", challengePos);

				captchaChallenge = new String(html.substring(challengePos, challengeEnd));
			} else if (loggedIn) {
				// read date format preference
				String text = fetchPage("https://www.geocaching.com/account/settings/preferences");
				// The user's date preference only matters for benchmark parsing and log posting,
				// so it is read only after a successful sign-in.
				String dateFormat = ScreenUtils.extractFirstGroup(text, dateOptionPattern, true, null);
				logDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

		return loggedIn;
	}

	/**
	 * Submits the captcha challenge response and returns either the new captcha
     * challenge if the user needs to solve another challenge, "OK" if the
	 * response was successful or "ERROR" in case an error occurred.
	 */
	public static String submitLogin(final String request) {
		return getInstance().submitLoginForm(request);
	}

	/**
	 * Returns the challenge again when another captcha is shown, "OK" when the page shows the user
	 * name in a strong tag, and otherwise "ERROR".
	 */
	public String submitLoginForm(final String request) {
		// The first character is dropped and the first two name=value pairs become form fields, so
		// "?a=1&b=2" adds a=1 and b=2.
		String[] req = request.substring(1).split("&");

		cancelled = false;
		try {
			List<FormField> fields = parseFormFields(fetchPage("https://www.geocaching.com/account/login"));
			fields.add(new FormField("Username", SessionPrefs.getUserName()));
			fields.add(new FormField("Password", SessionPrefs.getRefreshToken()));
			// Fewer than two pairs, or a pair without '=', throws ArrayIndexOutOfBoundsException,
			// which the catch turns into "ERROR".
			fields.add(new FormField(req[0].split("=")[0], req[0].split("=")[1]));
			fields.add(new FormField(req[1].split("=")[0], req[1].split("=")[1]));

			String html = request("https://www.geocaching.com/account/login", fields);
			if (html.contains("Object moved to "))
				html = fetchPage("https://www.geocaching.com/account/login");
			if (html.contains("recaptcha"))
			{
				String urlPrefix = "recaptcha/api/challenge?k=";
				int challengePos = html.indexOf(urlPrefix) + urlPrefix.length();
				int challengeEnd = html.indexOf("\"", challengePos);

				captchaChallenge = html.substring(challengePos, challengeEnd);
				return captchaChallenge;
			}
			else if (html.contains("<strong>" + SessionPrefs.getUserName() + "</strong>"))
				return "OK";
			else
				return "ERROR";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "ERROR";
	}

	/**
	 * Clearing both fields forces a fresh sign-in. The result is "OK" on success, the captcha
	 * challenge when one was found, or "ERROR".
	 */
	public static String verifyLogin() {
		getInstance().loggedIn = false;
		getInstance().captchaChallenge = null;

		if(!getInstance().ensureLoggedIn())
		{
			if(getInstance().captchaChallenge != null)
				return getInstance().captchaChallenge;
			else 
				return "ERROR";
				
		}
		
		return "OK";
    }

	/**
	 * The flag is cleared before throwing, so a single cancel fails exactly one later request.
	 */
	private void throwIfCancelled() throws ExecutionException {
		if (cancelled) {
			cancelled = false;
			throw new ExecutionException(new CancellationException());
		}
	}

	/**
	 * Creates the shared instance on first use.
	 */
	public static GeocachingSession getInstance() {
		if (null == instance) {
			instance = new GeocachingSession();
		}
		return instance;
	}

	/**
	 * The static methods from here on each delegate to the shared instance.
	 */
	public static JsonArray getBenchmark(String pid) throws ExecutionException, InterruptedException, JSONException, IOException, ParseException {
		return getInstance().fetchBenchmark(pid);
	}

	public static boolean sendEmail(String guid, String message) throws ExecutionException, InterruptedException, IOException {
		return getInstance().postEmail(guid, message);
	}

	public static DraftLog.FieldNoteResult getLogDrafts() throws ExecutionException, InterruptedException, IOException, ParseException {
		return getInstance().fetchLogDrafts();
	}

	public static Vector<String> findCaches(String pqGuid, int pages) throws ExecutionException, InterruptedException, IOException {
		return getInstance().searchNearbyCaches(pqGuid, pages);
	}

	public static String createPocketQuery(String name, Position center, boolean includeWaypointCaches, int radiusInMiles) throws ExecutionException, InterruptedException, IOException {
		return getInstance().postPocketQuery(name, center, includeWaypointCaches, radiusInMiles);
	}

	public static String[] getSessionTokens() throws ExecutionException, InterruptedException, IOException {
		return getInstance().fetchSessionTokens();
	}

	public static void cancelRequests() {
		getInstance().cancel();
	}

	/**
	 * Returns true whenever every step finishes without an exception; the page returned by the
	 * post is not examined.
	 */
	private boolean postEmail(String guid, String message) throws ExecutionException, InterruptedException, IOException {
		ensureLoggedIn();

		String url = "https://www.geocaching.com/email/?guid=" + guid;
		String html = fetchPage(url);
		List<FormField> fields = parseFormFields(html);

		// Line breaks are first reduced to LF and then all turned into CRLF, so "a\r\nb\nc"
		// becomes "a\r\nb\r\nc" with no doubled CR.
		message = message.replaceAll("\r\n", "\n").replaceAll("\n", "\r\n");

		fields.add(new FormField("ctl00$ContentBody$SendMessagePanel1$tbMessage", message));
		fields.add(new FormField("ctl00$ContentBody$SendMessagePanel1$chkSendAddress", "on"));
		fields.add(new FormField("ctl00$ContentBody$SendMessagePanel1$chkEmailCopy", "on"));
		fields.add(findFormField(html, "ctl00$ContentBody$SendMessagePanel1$btnSend"));
		html = request(url, fields);

		return true;
	}

	/**
	 * Returns null when the page reports an unknown point id; otherwise it returns the parsed log
	 * table.
	 */
	private JsonArray fetchBenchmark(String pid) throws ExecutionException, InterruptedException, JSONException, IOException, ParseException {
		ensureLoggedIn();
		String url = "https://www.geocaching.com/mark/details.aspx?PID=" + pid;
		String html = fetchPage(url);
		if (html.contains("No Benchmark was found with that Point ID (PID)."))
			return null;

		return parseBenchmark(html, pid);
	}

	/**
	 * Builds the log list as JSON text with JsonWriter and then parses it back into a JsonArray.
	 * Table cells are read five per row: cell 0 holds the date and log type, cell 1 the user and
	 * cell 4 the text and photos. Cells 2 and 3 are ignored. Each row must have exactly five
	 * cells, because the object opened at cell 0 is closed only at cell 4.
	 */
	private static JsonArray parseBenchmark(String html, String pid) throws JSONException, ParseException {
		JsonWriter jw = new JsonWriter();
		jw.beginArray();

		// Without a tbody pair the array stays empty.
		int startIndex = html.indexOf("<tbody>");
		int endIndex = html.indexOf("</tbody>", startIndex);

		if (startIndex >= 0 && endIndex >= startIndex) {
			// DOTALL lets a cell's content span several lines.
			Pattern pattern = Pattern.compile("<td.*?>(.*?)</td>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html.substring(startIndex + "<tbody>".length(), endIndex));
			int i = 0;
			long date = -1;
			long id = 1000;
			long logId = -1;
			while (matcher.find()) {
				// The running cell count decides the column: cell 7 is column 2 of the second row.
				int curCell = i++;
				int idx = curCell % 5;

				String content = matcher.group(1).trim();

				if (idx == 0) { // date
					int idx2 = content.lastIndexOf("&nbsp;");
					// The visit date is the text after the last "&nbsp;"; the 6 skips that entity.
					// With no "&nbsp;" the index is -1, so the text from position 5 is parsed.
					String s = content.substring(idx2 + 6, content.length()).trim();
					Date d = logDateFormat.parse(s);
					jw.beginObject();
					// Consecutive logs on the same date get ids counting down from date+1000, so
					// two logs on one day get +1000 and +999, and a new date resets the offset.
					if (date == d.getTime())
						id--;
					else
						id = 1000;

					logId = d.getTime() + id;
					date = d.getTime();
					jw.key("ID").value(logId);
					// The log type name is the value of the first alt attribute: it starts two
					// characters after "alt" and ends at the next quote, so alt="Found" yields
					// Found.
					jw.key("LogType").beginObject().key("WptLogTypeName").value(content.substring(content.indexOf("alt") + "alt".length() + 2, content.indexOf("\"", content.indexOf("alt") + "alt=\"".length()))).endObject();
					jw.key("VisitDate").value(GcApiClient.formatDate(d));
					jw.key("UpdatedLatitude").value(null);
				} else if (idx == 1) { // user
					jw.key("Finder").beginObject();
					// The user name is the text after the first '>' up to the next "</a", with
					// HTML entities decoded.
					jw.key("UserName").value(Html.fromHtml(content.substring(content.indexOf(">") + 1, content.indexOf("</a", content.indexOf(">")))));
					jw.key("AvatarUrl").value("https://www.geocaching.com/images/default_avatar.png");
					jw.key("Id").value(-1);
					jw.endObject();
				} else if (idx == 4) { // comment
					String tmp = content;
					if (tmp.indexOf("<h5>[Photos:]</h5>") > 0) {
						tmp = tmp.substring(0, tmp.indexOf("<h5>[Photos:]</h5>")).trim();
					}

					tmp = tmp.trim();
					tmp = tmp.replaceAll("\n", "");

					// Six is the length of "<br />", so this loop and the next strip repeated
					// breaks at either end.
					while (tmp.endsWith("<br />")) {
						tmp = tmp.substring(0, tmp.length() - 6).trim();
					}

					while (tmp.startsWith("<br />")) {
						tmp = tmp.substring(6).trim();
					}

					// Each paragraph becomes a blank line followed by its text, and the leading
					// blank line is dropped, so "<p>a</p><p>b</p>" becomes "a\n\nb".
					tmp = tmp.replaceAll("<p>(.*?)</p>", "\n\n$1");
					if (tmp.startsWith("\n\n"))
						tmp = tmp.substring(2);
					content = tmp;
					content = ScreenUtils.normalizeNewlines(content);

					jw.key("Images").beginArray();

					// Photos are matched in the untrimmed cell, because the text above has already
					// been cut before the photo header.
					Matcher matcher2 = photoPattern.matcher(matcher.group(1));

					while (matcher2.find()) {
						jw.beginObject();
						jw.key("Name").value(matcher2.group(2));
						jw.key("Description").value("");
						jw.key("Url").value(matcher2.group(1));
						// Every image carries the id of the log it belongs to.
						jw.key("Id").value(logId);
						jw.endObject();
					}

					jw.endArray();

					jw.key("LogText").value(content);

					jw.endObject();
				}
			}
		}

		jw.endArray();

		// Reading back the written text turns the JSON into the JsonArray type callers expect.
		JsonParser parser = new JsonParser(jw.toString());

		try {
			return (JsonArray) parser.nextValue();
		} catch (JSONException e) {
			// The checked JSONException is rethrown as the unchecked parse exception.
			throw new JsonParseException(e);
		}
	}

	/**
	 * Each draft is grouped under its formatted date in the returned result.
	 */
	private DraftLog.FieldNoteResult fetchLogDrafts() throws ExecutionException, InterruptedException, IOException, ParseException {
		ensureLoggedIn();

		// The token is taken from a response that begins with the access_token key: the prefix is
		// removed and the text up to the next quote is kept.
		String oauth = fetchPage("https://www.geocaching.com/account/oauth/token");
		oauth = oauth.replace("{\"access_token\":\"","");
		oauth = oauth.substring(0, oauth.indexOf("\""));
		// Asking for zero drafts returns only the total. Removing the leading total key and
		// cutting at the first comma turns {"total":42,...} into "42".
		String url = fetchPageWithToken("https://www.geocaching.com/api/proxy/web/v1/LogDrafts?take=0&properties=referenceCode", oauth);
		url = url.replace("{\"total\":","");

		String takeValue = url.substring(0, url.indexOf(","));
		// That total is then requested in one page, newest first.
		String html = fetchPageWithToken("https://www.geocaching.com/api/proxy/web/v1/LogDrafts?sortAsc=false&skip=0&take=" + takeValue, oauth);

		JsonObject jsonObject = new Gson().fromJson(html, JsonObject.class);
		DraftLog.FieldNoteResult drafts = new DraftLog.FieldNoteResult();
		com.google.gson.JsonArray array = jsonObject.get("data").getAsJsonArray();
		for (int i=0; i<array.size(); i++) {

			DraftLog draft = new DraftLog();
			JsonObject object = array.get(i).getAsJsonObject();

			Date date = DateFormatter.parseUsDate(object.get("dateLoggedGeocacheTime").getAsString());
			draft.date = dateFormat.format(date);
			draft.time = timeFormat.format(date);
			draft.cacheName = object.get("geocache").getAsJsonObject().get("name").getAsString();
			draft.guid = object.get("guid").getAsString();
			draft.logText = object.get("notePreview").getAsString();
			draft.cacheCode = object.get("geocache").getAsJsonObject().get("referenceCode").getAsString();
			draft.logType = LogType.fromWptLogTypeId(Integer.parseInt(object.get("logTypeId").getAsString()));

			// Drafts are grouped by their formatted date string; a list is created the first time
			// a date is seen.
			Vector<DraftLog> list = drafts.get(draft.date);
			if (list == null) {
				list = new Vector<DraftLog>();
				drafts.put(draft.date, list);
			}
			// Inserting at the front reverses the response's order within each date.
			list.add(0, draft);
		}

		return drafts;
	}

	/**
	 * Collects cache codes from up to pages result pages; zero or a negative count returns an
	 * empty list.
	 */
	private Vector<String> searchNearbyCaches(String pqGuid, int pages) throws ExecutionException, InterruptedException, IOException {
		ensureLoggedIn();

		Vector<String> caches = new Vector<String>();

		String url = "https://www.geocaching.com/seek/nearest.aspx?pq=" + pqGuid;

		List<FormField> fields = null;

		// The first pass sends fields as null, so it is a plain GET; later passes post back the
		// previous page's form.
		for (int i = 0; i < pages; i++) {
			String html = request(url, fields);
			Matcher m = cacheCodePattern.matcher(html);

			while (m.find()) {
				String result = m.group(1);
				caches.add(result.trim());
			}
			// The next-page control decides whether to continue; without it the loop stops early.
			if (html.contains("ctl00$ContentBody$pgrTop$ctl08")) {
				fields = parseFormFields(html);
				// The first hidden field is replaced by an event target that names the next-page
				// control.
				fields.remove(0);
				fields.add(0, new FormField("__EVENTTARGET", "ctl00$ContentBody$pgrTop$ctl08"));
			} else
				break;
		}

		return caches;
	}

	/**
	 * Reuses an existing query with the same title, otherwise creates one. Returns the existing
	 * query's id, the new query's id taken from the result page, or null if neither is found.
	 */
	private String postPocketQuery(String name, Position center, boolean includeWaypointCaches, int radiusInMiles) throws ExecutionException, InterruptedException, IOException {
		ensureLoggedIn();
		String guid = null;

		// first, get queries and check whether we already have one with that name or not
		String pqUrl = "https://www.geocaching.com/pocket/default.aspx";
		String html = fetchPage(pqUrl);
		// The name is quoted so regex characters in it match literally, and the title comparison
		// ignores case.
		Pattern pqPattern = Pattern.compile("aspx\\?guid=([A-Z0-9]{8}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{12})\" title=\"" + Pattern.quote(name) + "\"", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = pqPattern.matcher(html);

		if (m.find()) {
			guid = m.group(1);
		}

		// create new or modify query
		String queryUrl = "https://www.geocaching.com/pocket/gcquery.aspx" + (guid == null ? "" : ("?guid=" + guid));
		html = fetchPage(queryUrl);
		List<FormField> formFields = parseFormFields(html);
		formFields.add(new FormField("ctl00$ContentBody$tbName", name));
		formFields.add(new FormField("ctl00$ContentBody$tbResults", "1000"));
		formFields.add(new FormField("ctl00$ContentBody$rbRunOptions", "1"));
		formFields.add(new FormField("ctl00$ContentBody$Container", "rbContainerAny"));
		formFields.add(new FormField("ctl00$ContentBody$cbOptions$0", "2"));
		if (!includeWaypointCaches)
			formFields.add(new FormField("ctl00$ContentBody$cbOptions$2", "6"));
		formFields.add(new FormField("ctl00$ContentBody$cbOptions$9", "5"));
		formFields.add(new FormField("ctl00$ContentBody$cbOptions$6", "16"));
		formFields.add(new FormField("ctl00$ContentBody$cbOptions$13", "11"));
		formFields.add(new FormField("ctl00$ContentBody$Type", "rbTypeSelect"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$0", "2"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$1", "3"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$2", "4"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$3", "5"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$5", "8"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$6", "9"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$7", "11"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$8", "137"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$9", "1304"));
		formFields.add(new FormField("ctl00$ContentBody$cbTaxonomy$10", "1858"));
		formFields.add(new FormField("ctl00$ContentBody$Origin", "rbOriginWpt"));
		formFields.add(new FormField("ctl00$ContentBody$tbRadius", "" + radiusInMiles));
		formFields.add(new FormField("ctl00$ContentBody$LatLong", "1"));
		// The hemisphere selectors get the sign of the signed degrees, for example "-1" for a
		// latitude of -33.5.
		formFields.add(new FormField("ctl00$ContentBody$LatLong:_selectNorthSouth", "" + (int) Math.signum(center.latitude.getSignedDegrees())));
		formFields.add(new FormField("ctl00$ContentBody$LatLong:_selectEastWest", "" + (int) Math.signum(center.longitude.getSignedDegrees())));
		formFields.add(new FormField("ctl00$ContentBody$LatLong$_inputLatDegs", "" + (int) center.latitude.degrees));
		formFields.add(new FormField("ctl00$ContentBody$LatLong$_inputLongDegs", "" + (int) center.longitude.degrees));
		// Minutes are the fractional part of degrees times 60, so 47.25 becomes degrees "47" and
		// minutes "15.0".
		formFields.add(new FormField("ctl00$ContentBody$LatLong$_inputLatMins", "" + (center.latitude.degrees - (int) center.latitude.degrees) * 60));
		formFields.add(new FormField("ctl00$ContentBody$LatLong$_inputLongMins", "" + (center.longitude.degrees - (int) center.longitude.degrees) * 60));
		formFields.add(new FormField("ctl00$ContentBody$btnSubmit", "Submit Information"));

		html = request(queryUrl, formFields);

		// Only a new query needs its id read back from the result page.
		if (null == guid) {
			Matcher m2 = nearestPattern.matcher(html);
			if (m2.find()) {
				guid = m2.group(1);
			}
		}

		return guid;
	}

	/**
	 * Returns the user session first and the session token second.
	 */
	private String[] fetchSessionTokens() throws ExecutionException, InterruptedException, IOException {
		ensureLoggedIn();

		String html = fetchPage("https://www.geocaching.com/map/default.aspx");

		Matcher sessionM = sessionTokenPattern.matcher(html);
		Matcher userM = userSessionPattern.matcher(html);
		// If the user session is missing, the session token is not searched for; either one
		// missing throws.
		if (!userM.find() || !sessionM.find())
			throw new ExecutionException("No sessiontoken/usersession found!", new RuntimeException());

		String sessionToken = sessionM.group(1);
		String userSession = userM.group(1);

		return new String[] {userSession, sessionToken };
	}

	/**
	 * The flag takes effect at the next request or fetchPageWithToken, not in the middle of a
	 * running one.
	 */
	private void cancel() {
		cancelled = true;
		if (null != call) {
			call.cancel();
		}
	}

	/**
	 * Only hidden inputs written in exactly one of two attribute orders, each ending in " />", are
	 * collected. Matches of the first order come before matches of the second, and duplicates are
	 * kept. The list is mutable so callers can append their own fields.
	 */
	private static ArrayList<FormField> parseFormFields(String html) {
		Pattern p = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" id=\"([^\"]*)\" value=\"([^\"]*)\" />");
		Matcher m = p.matcher(html);

		ArrayList<FormField> fields = new ArrayList<FormField>();

		while (m.find()) {
			String name = m.group(1);
			String value = m.group(3);
			fields.add(new FormField(name, value));
		}

		// The second attribute order has no id attribute.
		Pattern p2 = Pattern.compile("<input name=\"([^\"]*)\" type=\"hidden\" value=\"([^\"]*)\" />");
		Matcher m2 = p2.matcher(html);

		while (m2.find()) {
			String name = m2.group(1);
			String value = m2.group(2);
			fields.add(new FormField(name, value));
		}

		return fields;
	}

	/**
	 * Returns null when the page lacks the field; request and postImage skip null entries, so the
	 * field is then simply not sent.
	 */
	private static FormField findFormField(String html, String name) {
		Pattern p = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"");
		Matcher m = p.matcher(html);
		if (m.find())
			return new FormField(name, m.group(1));
		return null;
	}

	private String fetchPage(String url) throws ExecutionException, InterruptedException, IOException {
		return request(url, null);
	}

	/**
	 * A null list sends a GET; any list, even an empty one, sends a form POST. A pending cancel
	 * throws before anything is sent.
	 */
	private String request(String url, List<FormField> formValues) throws ExecutionException, InterruptedException, IOException {
		throwIfCancelled();

		Request.Builder request = new Request.Builder().url(url);

		// Null entries, which come from findFormField misses, are left out of the form.
		if (null != formValues) {
			FormBody.Builder form = new FormBody.Builder();
			for (FormField field : formValues) {
				if (field != null) {
					form.add(field.getName(), field.getValue());
				}
			}

			request.post(form.build());
		}

        // Scraped pages are requested with a fixed desktop browser user agent, and the whole body
        // is read as a string.
        String html = HttpRequest.withUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.116 Safari/537.36")
                                 .newCall(request.build())
                                 .execute()
                                 .body()
                                 .string();

		return html;
	}

	/**
	 * Sends a GET with a bearer token through the default client instead of the browser user
	 * agent.
	 */
	private String fetchPageWithToken(String url, String token) throws ExecutionException, InterruptedException, IOException {
		throwIfCancelled();

		Request.Builder request = new Request.Builder().url(url);
		request.addHeader("Authorization", "Bearer " + token);

		String html = HttpRequest.defaultClient()
                                 .newCall(request.build())
                                 .execute()
                                 .body()
                                 .string();

		return html;
	}

	/**
	 * Any exception becomes null, the same value postLog returns when no upload link is found.
	 */
	public static String addLog(LogType logType, String cacheUrlCode, Date date, String comment) {
		try {
			return getInstance().postLog(logType, cacheUrlCode, date, comment);
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Returns the new log's id, read from the upload link on the final page, or null when there is
	 * none.
	 */
	private String postLog(LogType logType, String cacheUrlCode, Date visitDate, String comment) throws ExecutionException, InterruptedException, IOException {
		ensureLoggedIn();
		DateFormat df = logDateFormat;

		String url = "https://www.geocaching.com/mark/log.aspx?WP=" + cacheUrlCode;
		String html = fetchPage(url);

		// A date hint on the log page replaces the account's date format for this log only.
		Matcher m = dateHintPattern.matcher(html);
		if(m.find()) {
			df = new SimpleDateFormat(m.group(1), Locale.US);
		}

		List<FormField> formValues = parseFormFields(html);
		formValues.add(new FormField("ctl00$ContentBody$LogBookPanel1$ddLogType", "" + logType.wptLogTypeId));
		formValues.add(new FormField("ctl00$ContentBody$LogBookPanel1$uxDateVisited", df.format(visitDate)));
		formValues.add(new FormField("ctl00$ContentBody$LogBookPanel1$uxLogInfo", comment));
		formValues.add(findFormField(html, "ctl00$ContentBody$LogBookPanel1$btnSubmitLog"));
		html = request(url, formValues);

		// A confirmation page is answered by rebuilding the same fields from that page and sending
		// its confirm button instead of the submit button.
		if (html.contains("Are you sure you want to enter the log \"Mark Destroyed\"?")) {
			formValues = parseFormFields(html);
			formValues.add(new FormField("ctl00$ContentBody$LogBookPanel1$ddLogType", "" + logType.wptLogTypeId));
			formValues.add(new FormField("ctl00$ContentBody$LogBookPanel1$uxDateVisited", df.format(visitDate)));
			formValues.add(new FormField("ctl00$ContentBody$LogBookPanel1$uxLogInfo", comment));
			formValues.add(findFormField(html, "ctl00$ContentBody$LogBookPanel1$btnConfirm"));
			html = request(url, formValues);
		}

		m = uploadPattern.matcher(html);
		if (m.find())
			return m.group(1);

		return null;
	}

	public static boolean uploadImage(String logId, String comment, File f) throws ExecutionException, InterruptedException, IOException {
		return getInstance().postImage(logId, comment, f);
	}

	/**
	 * Returns true only when the response contains "Upload Complete". A multipart body is built
	 * because the image file is sent along with the form fields.
	 */
	private boolean postImage(String logId, String comment, File f) throws ExecutionException, InterruptedException, IOException {
		ensureLoggedIn();

		String url = "https://www.geocaching.com/mark/upload.aspx?LID=" + logId;
		String html = fetchPage(url);

		List<FormField> formValues = parseFormFields(html);
		formValues.add(new FormField("ctl00$ContentBody$ImageUploadControl1$uxFileCaption", comment));
		formValues.add(new FormField("ctl00$ContentBody$ImageUploadControl1$uxFileDesc", ""));
		formValues.add(findFormField(html, "ctl00$ContentBody$ImageUploadControl1$uxUpload"));

		MultipartBody.Builder requestBody = new MultipartBody.Builder()
			.setType(MultipartBody.FORM);

		for (FormField field : formValues)
			if (field != null)
				requestBody.addFormDataPart(field.getName(), field.getValue());

		// The file is always sent with a fixed file name and the image/png type, whatever its
		// actual content.
		requestBody.addFormDataPart("ctl00$ContentBody$ImageUploadControl1$uxFileUpload", "evrevia_image.png", RequestBody.create(MediaType.parse("image/png"), f));

		// This check covers a cancel issued while the form was being prepared, because this post
		// bypasses request.
		throwIfCancelled();

        Request.Builder request = new Request.Builder().url(url);
        request.post(requestBody.build());

        html = HttpRequest.defaultClient()
                          .newCall(request.build())
                          .execute()
                          .body()
                          .string();
		return html.contains("Upload Complete");
	}
}
