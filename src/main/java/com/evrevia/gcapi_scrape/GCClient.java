/*
 * Drives a geocaching.com web session by fetching HTML pages, posting ASP.NET forms back and
 * scraping the answers with regular expressions and Jsoup. One shared instance from getInstance
 * holds the session flag, a cancel flag and a captcha key. Each static method that requests a page
 * first gets that instance and calls startSession. A form is rebuilt by collecting hidden inputs
 * with getHiddenInputs, adding the visible field values, adding the submit button through
 * getNVPForKey, and posting the result through getPage. The code uploads log images, posts and
 * reads benchmark logs, sends messages, lists friends, reads friends' logs and obtains an OAuth
 * code.
 */
package com.evrevia.gcapi_scrape;

import android.text.Html;
import android.util.Pair;

import com.evrevia.api.GcCodeEncoder;
import com.evrevia.api.SessionPrefs;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonParser;
import com.evrevia.util.json.JsonWriter;
import com.google.gson.JsonElement;

import com.evrevia.gcapi_common.enums.LOG_TYPES;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.model.GeocacheLog;
import com.evrevia.gcapi_v1.model.GeocacheLogType;
import com.evrevia.gcapi_v1.model.User;
import com.evrevia.gcapi_web.WebClient;
import com.evrevia.gcapi_web.api.WebApi;
import com.evrevia.gcapi_web.model.FriendsLogs;
import com.evrevia.gcapi_web.model.FriendsLogsData;
import com.evrevia.gcapi_web.model.UserLookup;
import com.evrevia.util.JNIHelper;
import com.evrevia.util.json.JSONException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.reactivex.schedulers.Schedulers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class GCClient {

    public final static String NO_ERROR = "OK";
    public final static String CAPTCHA = "captcha";

    /**
     * Set once a fetched page contains the stored user name in double quotes. While it is true,
     * startSession returns at once without any request.
     */
    public boolean sessionValid = false;

    /**
     * Checks for the quoted user name on the sign-in page. If it is absent, the sign-in form is
     * posted with its hidden fields, the stored name, and the value of getRefreshToken as
     * Password. A reply containing "Object moved to " is followed by a fresh GET before the check
     * is repeated. Any exception is printed and swallowed, so the caller only ever sees the
     * current sessionValid.
     */
    public boolean startSession() {
        // Clears a cancel left over from an earlier operation; otherwise the checkCanceled call
        // inside the first getPage would abort this sign-in.
        this.canceled = false;
        if (sessionValid)
            return true;
        String name = SessionPrefs.getUserName();
        String pw = SessionPrefs.getRefreshToken();

        this.canceled = false;

        try {
            String content = getPage("https://www.geocaching.com/account/signin", null);
            sessionValid = content.contains("\"" + SessionPrefs.getUserName() + "\"");
            if (!sessionValid) {
                // Cuts the page so it starts at the sign-in block, so only hidden fields from
                // there onward are collected. A missing marker makes indexOf return -1 and
                // substring throw, which lands in the catch below.
                content = content.substring(content.indexOf("id=\"SignupSignin\""));

                ArrayList<NameValuePair> nvps = getHiddenInputs(content);
                nvps.add(new NameValuePair("UsernameOrEmail", name));
                nvps.add(new NameValuePair("Password", pw));

                content = getPage("https://www.geocaching.com/account/signin", nvps);
                // The POST reply can be a redirect notice instead of the signed-in page, so the
                // page is loaded again before the user-name check.
                if (content.contains("Object moved to ")) {
                    content = getPage("https://www.geocaching.com/account/signin", null);

                }
                sessionValid = content.contains("\"" + SessionPrefs.getUserName() + "\"");
            }

            // The offset 26 is the length of "recaptcha/api/challenge?k=". The key runs from there
            // to the next double quote and is left in sessionCaptcha for the caller.
            if (!sessionValid && content.contains("recaptcha")) {
                int index = content.indexOf("recaptcha/api/challenge?k=") + 26;
                int last = content.indexOf("\"", index);
                sessionCaptcha = new String(content.substring(index, last));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sessionValid;
    }

    /**
     * Fetches the upload page for the log id and posts back its hidden fields, the caption, an
     * empty description and the upload button as a multipart form with the file. Returns true only
     * when the response text contains "Upload Complete". The HTTP client comes from
     * HttpRequest.defaultClient, the same source getPage uses.
     */
    public static boolean uploadImage(String logId, String name, File file) throws ExecutionException, InterruptedException, IOException {
        GCClient client = GCClient.getInstance();
        client.startSession();
        String content = client.getPage("https://www.geocaching.com/mark/upload.aspx?LID=" + logId);
        ArrayList<NameValuePair> nvps = getHiddenInputs(content);

        nvps.add(new NameValuePair("ctl00$ContentBody$ImageUploadControl1$uxFileCaption", name));
        nvps.add(new NameValuePair("ctl00$ContentBody$ImageUploadControl1$uxFileDesc", ""));
        // ASP.NET tells which button was pressed from its name in the posted data, so the button's
        // name and value are copied from the page.
        nvps.add(getNVPForKey(content, "ctl00$ContentBody$ImageUploadControl1$uxUpload"));

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);


        for (NameValuePair nvp : nvps) {
            builder.addFormDataPart(nvp.getName(), nvp.getValue());
        }

        // The part is always named evrevia_image.png and typed image/png, whatever the file holds.
        builder.addFormDataPart("ctl00$ContentBody$ImageUploadControl1$uxFileUpload", "evrevia_image.png",
                RequestBody.create(MediaType.parse("image/png"), file));

        // This POST bypasses getPage and its cancel check, so the check is made here before the
        // request is sent.
        client.checkCanceled();

        Request.Builder reqBuilder = new Request.Builder().url("https://www.geocaching.com/mark/upload.aspx?LID=" + logId);
        reqBuilder.post(builder.build());
        Request request = reqBuilder.build();
        OkHttpClient httpClient = HttpRequest.defaultClient();
        Response response = httpClient.newCall(request).execute();

        return response.body().string().contains("Upload Complete");
    }


    /**
     * Creates the instance on the first call; later calls return the same object, so sessionValid,
     * canceled and sessionCaptcha are shared by all callers.
     */
    public static GCClient getInstance() {
        if (INSTANCE == null) INSTANCE = new GCClient();
        return INSTANCE;
    }
    public static GCClient INSTANCE = null;

    /**
     * Set from outside to stop the running operation; the next checkCanceled clears it and throws.
     */
    public boolean canceled = false;
    /**
     * Clears the flag before throwing, so one cancel aborts exactly one step. The
     * CancellationException arrives as the cause of an ExecutionException, inside the checked
     * exception callers already handle.
     */
    public final void checkCanceled() throws ExecutionException {
        if (this.canceled) {
            this.canceled = false;
            throw new ExecutionException(new CancellationException());
        }
    }


    /**
     * Loads the authorize page with the signed-in session and posts back the form whose action
     * contains the same value sent as client_id. The authorization code is then read from the
     * Location header of the reply and passed to GcApiV1Client.setCode. Redirects are turned off
     * on this client so the Location header can be read instead of being followed.
     */
    public static void forceReauth() throws InterruptedException, ExecutionException, IOException {
        GCClient client = GCClient.getInstance();
        client.startSession();
        String url = "https://" + (GcApiV1Client.STAGING ? "staging" : "www") + ".geocaching.com/oauth/authorize.aspx?client_id=" + (GcApiV1Client.STAGING ? JNIHelper.d() : JNIHelper.a()) + "&response_type=code&scope=*&redirect_uri=" + JNIHelper.h();
        String html = client.getPage(url);
        Document doc = Jsoup.parse(html);

        ArrayList<Element> forms = doc.getElementsByTag("form");
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        // Only the first submit input found across the matching forms is sent, so the post names a
        // single pressed button.
        boolean gotSubmit = false;
        for (int x = 0; x < forms.size(); x++) {
            Element form = forms.get(x);
            String action = form.attr("action");

            if (action.contains(GcApiV1Client.STAGING ? JNIHelper.d() : JNIHelper.a())) {
                ArrayList<Element> inputs = form.getElementsByTag("input");
                for (Element input : inputs) {
                    if (input.attr("type").equals("hidden")) {
                        bodyBuilder.add(input.attr("name"), input.attr("value"));
                    }
                    String type = input.attr("type");
                    if (type.equals("submit") & !gotSubmit) {
                        bodyBuilder.add(input.attr("name"), input.attr("value"));
                        gotSubmit = true;
                    }
                }
            }
        }
        Request.Builder reqBuilder = new Request.Builder().url(url).post(bodyBuilder.build());
        OkHttpClient okHttpClient = HttpRequest.defaultClient().newBuilder().followRedirects(false).followSslRedirects(false).build();
        Response response = okHttpClient.newCall(reqBuilder.build()).execute();
        // Everything after "code=" (5 characters) is taken as the code. For a Location ending in
        // "?code=abc123" the value passed on is "abc123".
        url = response.header("Location");
        GcApiV1Client.setCode(url.substring(url.indexOf("code=") + 5));
    }

    /**
     * These capture the single-quoted argument of UserSession(...) and the sessionToken value from
     * the map page's script.
     */
    public static final Pattern PATTERN_USERSESSION = Pattern.compile("UserSession\\('([^']+)'");
    public static final Pattern PATTERN_SESSIONTOKEN = Pattern.compile("sessionToken:'([^']+)'");

    /**
     * Returns {userSession, sessionToken} in that order. Both patterns must match; otherwise an
     * ExecutionException is thrown rather than partial data being returned.
     */
    public static String[] getMapSessionToken() throws ExecutionException, InterruptedException, IOException {
        GCClient client = GCClient.getInstance();
        client.startSession();
        String content = client.getPage("https://www.geocaching.com/map/default.aspx", null);

        Matcher matcherTK = PATTERN_SESSIONTOKEN.matcher(content);
        Matcher matcherUS = PATTERN_USERSESSION.matcher(content);

        if (matcherUS.find() && matcherTK.find()) {
            String token = matcherTK.group(1);
            String af = matcherUS.group(1);
            return new String[]{af, token};
        } else {

            throw new ExecutionException("No sessiontoken/usersession found!", new RuntimeException());
        }
    }

    /**
     * Captures the pq parameter of the nearest-search link in an 8-4-4-4-12 layout, ignoring case.
     * Each dot accepts any character.
     */
    public static final Pattern PATTERN_GUID = Pattern.compile("www\\.geocaching\\.com/seek/nearest.aspx\\?pq=(........-....-....-....-............)", Pattern.CASE_INSENSITIVE);


    /**
     * Returns the new log id from _logBenchmark, or null when none is found or when anything
     * throws, cancellation included.
     */
    public static String logBenchmark(LOG_TYPES logtype, String pid, Date date, String logText) {
        try {
            return GCClient.getInstance()._logBenchmark(logtype, pid, date, logText);
        } catch (Exception exc) {
        }
        return null;
    }

    /**
     * Captures the LID value of the image-upload link shown after a log is saved, lazily up to the
     * closing quote. That id is what uploadImage expects.
     */
    public static final Pattern PATTERN_BM_LOGID = Pattern.compile("www\\.geocaching\\.com/mark/upload.aspx\\?LID=(.*?)\"", Pattern.CASE_INSENSITIVE);

    /**
     * Formats the visit date with the user's date format and locale from the web API settings. If
     * the log page shows a date-format hint, that pattern with the US locale is used instead. When
     * the reply asks to confirm a "Mark Destroyed" log, the form is posted again with the confirm
     * button. Returns the LID from the final page, or null.
     */
    public final String _logBenchmark(LOG_TYPES logtype, String pid, Date date, String logText) throws ExecutionException, InterruptedException, IOException {
        startSession();

        JsonObject userPrefs = WebClient.createService(WebApi.class).userSettings(GcCodeEncoder.encode("PR", SessionPrefs.getUserId().intValue()), new Date().getTime()).blockingFirst();
        DateFormat df = new SimpleDateFormat(userPrefs.get("preference").getAsJsonObject().get("dateFormat").getAsString(), Locale.forLanguageTag(userPrefs.get("preference").getAsJsonObject().get("locale").getAsString()));

        String content = getPage("https://www.geocaching.com/mark/log.aspx?WP=" + pid);

        // PATTERN_DATEHINT only matches the literal text MMM/dd/yyyy, so this override can only
        // switch to that one pattern.
        Matcher matcherDateHint = PATTERN_DATEHINT.matcher(content);
        if (matcherDateHint.find()) {
            df = new SimpleDateFormat(matcherDateHint.group(1), Locale.US);
        }

        ArrayList<NameValuePair> nvps = getHiddenInputs(content);
        nvps.add(new NameValuePair("ctl00$ContentBody$LogBookPanel1$ddLogType", "" + logtype.id));
        nvps.add(new NameValuePair("ctl00$ContentBody$LogBookPanel1$uxDateVisited", df.format(date)));
        nvps.add(new NameValuePair("ctl00$ContentBody$LogBookPanel1$uxLogInfo", logText));
        nvps.add(getNVPForKey(content, "ctl00$ContentBody$LogBookPanel1$btnSubmitLog"));
        content = getPage("https://www.geocaching.com/mark/log.aspx?WP=" + pid, nvps);

        // The hidden fields for the confirmation post are read from the confirmation page, not
        // reused from the first form.
        if (content.contains("Are you sure you want to enter the log \"Mark Destroyed\"?")) {
            nvps = getHiddenInputs(content);
            nvps.add(new NameValuePair("ctl00$ContentBody$LogBookPanel1$ddLogType", "" + logtype.id));
            nvps.add(new NameValuePair("ctl00$ContentBody$LogBookPanel1$uxDateVisited", df.format(date)));
            nvps.add(new NameValuePair("ctl00$ContentBody$LogBookPanel1$uxLogInfo", logText));
            nvps.add(getNVPForKey(content, "ctl00$ContentBody$LogBookPanel1$btnConfirm"));
            content = getPage("https://www.geocaching.com/mark/log.aspx?WP="+pid, nvps);
        }

        Matcher matcherLogID = PATTERN_BM_LOGID.matcher(content);
        if (matcherLogID.find()) {

            return matcherLogID.group(1);
        } else {
            return null;
        }

    }
    /**
     * Group 1 is the photo link target and group 2 the link text, which becomes the image name.
     */
    public static final Pattern PATTERN_BM_IMAGE = Pattern.compile("<a href=\"(.*?)\" class=\"LogImage\"><img src=\"/images/icons/16/photo.png\" alt=\"photo\" />(.*?)</a>");


    /**
     * Scrapes the benchmark details table into a JSON array of log objects. Dates are parsed as
     * MM/dd/yyyy in the US locale unless the session is valid; in that case the user's format and
     * locale from the web API are used. Returns null when the page reports no benchmark for the
     * PID, and an empty array when no tbody is present.
     */
    public static JsonArray loadBenchmark(String pid) throws ExecutionException, InterruptedException, JSONException, IOException, ParseException {
        GCClient client = GCClient.getInstance();
        client.startSession();
        SimpleDateFormat dfp = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        if (client.sessionValid) {
            JsonObject userPrefs = WebClient.createService(WebApi.class).userSettings(GcCodeEncoder.encode("PR", SessionPrefs.getUserId().intValue()), new java.util.Date().getTime()).blockingFirst();
            dfp = new SimpleDateFormat(userPrefs.get("preference").getAsJsonObject().get("dateFormat").getAsString(), Locale.forLanguageTag(userPrefs.get("preference").getAsJsonObject().get("locale").getAsString()));
        }
        String content = client.getPage("https://www.geocaching.com/mark/details.aspx?PID=" + pid);
        if (content.contains("No Benchmark was found with that Point ID (PID).")) {
            return null;
        }
        JsonWriter json = new JsonWriter();
        json.array();
        int ptr = content.indexOf("<tbody>");
        int ptrend = content.indexOf("</tbody>", ptr);
        if (ptr >= 0 && ptrend >= ptr) {
            // Adding 7 skips the "<tbody>" tag itself.
            String substring = content.substring(ptr + 7, ptrend);
            // DOTALL lets a cell span lines, and the lazy groups stop each match at the first
            // closing tag, so each match is one cell.
            Pattern p = Pattern.compile("<td.*?>(.*?)</td>", Pattern.DOTALL);


            Matcher m = p.matcher(substring);

            int i = 0;
            long lastDate = -1;
            long additional = 1000;
            long ida = -1;
            // each log spans five table cells: date/type, finder, two unused cells, text
            while (m.find()) {
                int index = (i);
                i++;
                switch (index % 5) {
                case 0:
                    // The date is the text after the last "&nbsp;", which is 6 characters long.
                    Date d = dfp.parse(m.group(1).substring(m.group(1).lastIndexOf("&nbsp;") + 6, m.group(1).length()).trim());
                    json.object();
                    // Consecutive logs with the same visit date get ids counting down from
                    // date+1000. Three logs at time T get T+1000, T+999 and T+998, so equal dates
                    // still give distinct ids.
                    if (lastDate == d.getTime())
                        additional--;
                    else
                        additional = 1000;

                    ida = d.getTime() + additional;
                    json.key("ID");
                    json.value(ida);
                    json.key("LogType");
                    json.object();
                    json.key("WptLogTypeName");
                    // The type name is read from the first alt attribute in the cell. Adding 5
                    // skips alt=" and the name runs to the next double quote.
                    json.value((m.group(1).substring(m.group(1).indexOf("alt") + 5, m.group(1).indexOf("\"", m.group(1).indexOf("alt") + 5))));
                    json.endObject();
                    json.key("VisitDate");
                    // Uses the /Date(millis)/ form that getJSON2Date parses.
                    json.value(("/Date(" + d.getTime() + ")/"));
                    json.key("UpdatedLatitude");
                    json.value((Object) null);
                    lastDate = d.getTime();
                    break;
                case 1:
                    json.key("Finder");
                    json.object();
                    json.key("UserName");
                    // The user name is the text between the first '>' and the following "</a",
                    // with HTML entities decoded by Html.fromHtml.
                    json.value(android.text.Html.fromHtml((m.group(1).substring(m.group(1).indexOf(">") + 1, m.group(1).indexOf("</a", m.group(1).indexOf(">"))))));
                    json.key("AvatarUrl");
                    // The avatar and Id are fixed values; nothing in the cell is read for them.
                    json.value("https://www.geocaching.com/images/default_avatar.png");
                    json.key("Id");
                    json.value(-1L);
                    json.endObject();
                    break;
                case 2:
                case 3:
                    break;
                case 4:
                    // The text is cut at the Photos heading, raw newlines are dropped, and leading
                    // and trailing "<br />" tags (6 characters each) are stripped.
                    String s = m.group(1).trim();
                    if (s.indexOf("<h5>[Photos:]</h5>") > 0) {
                        s = s.substring(0, s.indexOf("<h5>[Photos:]</h5>"));
                        s = s.trim();
                    }
                    s = s.replaceAll("\n", "");
                    while (s.endsWith("<br />")) {
                        s = s.substring(0, s.length() - 6);
                        s = s.trim();
                    }
                    while (s.startsWith("<br />")) {
                        s = s.substring(6);
                        s = s.trim();
                    }
                    // The newlines were removed above, so '.' here matches the whole paragraph.
                    // For example, "<p>A</p><p>B</p>" becomes "\n\nA\n\nB" and, after the leading
                    // pair is dropped, "A\n\nB".
                    s = s.replaceAll("<p>(.*?)</p>", "\n\n$1");
                    if (s.startsWith("\n\n")) {
                        s = s.substring(2);
                    }
                    s = ScreenUtils.normalizeNewlines(s);
                    json.key("Images");
                    json.array();

                    // Images are matched in the raw cell, not in the trimmed text, so photo links
                    // after the Photos heading are still found. Each image carries the log's
                    // synthetic id.
                    Matcher mimg = PATTERN_BM_IMAGE.matcher(m.group(1));
                    while (mimg.find()) {
                        json.object();
                        json.key("Name");
                        json.value(mimg.group(2));
                        json.key("Description");
                        json.value("");
                        json.key("Url");
                        json.value(mimg.group(1));
                        json.key("Id");
                        json.value(ida);
                        json.endObject();
                    }
                    json.endArray();
                    json.key("LogText");
                    json.value(s);
                    json.endObject();
                    break;
                }
            }
        }
        json.endArray();
        // The written text is parsed back so the caller gets a JsonArray. A parse failure is
        // rethrown as Gson's unchecked JsonParseException.
        JsonParser pars = new JsonParser(json.toString());

        try {
            return (JsonArray) pars.nextValue();
        } catch (JSONException exc) {
            throw new JsonParseException(exc);
        }
    }


    /**
     * Fetches the message form for the guid and posts it back with the text, both checkboxes set
     * and the send button. Returns true whenever both requests finish without an exception; the
     * reply is not read.
     */
    public static boolean sendMessage(String guid, String message) throws ExecutionException, InterruptedException, IOException {
        GCClient client = GCClient.getInstance();
        client.startSession();
        String content = client.getPage("https://www.geocaching.com/email/?guid=" + guid);

        ArrayList<NameValuePair> nvps = getHiddenInputs(content);

        // Existing CRLF pairs first become LF so they are not doubled: "a\r\nb\nc" becomes
        // "a\r\nb\r\nc".
        nvps.add(new NameValuePair("ctl00$ContentBody$SendMessagePanel1$tbMessage", message.replaceAll("\r\n", "\n").replaceAll("\n", "\r\n")));
        // "on" is the value HTML sends for a checked checkbox that has no value attribute.
        nvps.add(new NameValuePair("ctl00$ContentBody$SendMessagePanel1$chkSendAddress", "on"));
        nvps.add(new NameValuePair("ctl00$ContentBody$SendMessagePanel1$chkEmailCopy", "on"));
        nvps.add(getNVPForKey(content, "ctl00$ContentBody$SendMessagePanel1$btnSend"));


        content = client.getPage("https://www.geocaching.com/email/?guid=" + guid, nvps);

        return (true);
    }

    /**
     * Finds a value attribute that directly follows name="key" in the raw HTML. The key is quoted
     * so '$' in ASP.NET names is matched literally. Returns null when the key is absent or the
     * attributes are ordered or spaced differently; getPage skips null pairs.
     */
    public static NameValuePair getNVPForKey(String content, String key) {
        NameValuePair nvp = null;
        Pattern p = Pattern.compile("name=\"" + Pattern.quote(key) + "\" value=\"([^\"]*)\"");
        Matcher m = p.matcher(content);
        if (m.find()) {
            nvp = new NameValuePair(key, m.group(1));
        }
        return nvp;
    }

    /**
     * Collects hidden inputs written in exactly two attribute layouts: type, name, id, value, or
     * name, type, value, each ending in " />". All pairs of the first layout come before those of
     * the second, whatever their order in the page. Values are kept as written, without entity
     * decoding.
     */
    public static ArrayList<NameValuePair> getHiddenInputs(String content) {
        Pattern p = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" id=\"([^\"]*)\" value=\"([^\"]*)\" />");
        Matcher m = p.matcher(content);

        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        while (m.find()) {
            nvps.add(new NameValuePair(m.group(1), m.group(3)));
        }
        p = Pattern.compile("<input name=\"([^\"]*)\" type=\"hidden\" value=\"([^\"]*)\" />");

        m = p.matcher(content);
        while (m.find()) {
            nvps.add(new NameValuePair(m.group(1), m.group(2)));
        }
        return nvps;
    }

    /**
     * Parses a "/Date(millis[+-zone])/" value and shifts it by the offset of the given zone.
     */
    public static Date getJSON2Date(String json) {
        // Example: "/Date(1000+0200)/" gives parts {"1000", "0200"} and zone GMT+0200, an offset
        // of 7,200,000 ms, so the result is 7,201,000 ms. With no zone part the zone is GMT and
        // the instant is unchanged.
        String value = json.replace("/Date(", "").replace(")/", "");
        String[] parts = value.split("[+-]");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(parts[0]));
        if (parts.length == 2) {
            if (value.contains("+")) {
                cal.setTimeZone(TimeZone.getTimeZone("GMT+" + parts[1]));
            } else {
                cal.setTimeZone(TimeZone.getTimeZone("GMT-" + parts[1]));
            }
        } else {
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        Date date = cal.getTime();
        // Adding the zone offset to the instant makes the UTC fields of the returned Date show the
        // wall-clock time in that zone.
        int offset = cal.getTimeZone().getOffset(date.getTime());
        Calendar shifted = Calendar.getInstance();
        shifted.setTime(date);
        shifted.add(Calendar.MILLISECOND, offset);
        return shifted.getTime();
    }

    public final static Pattern PATTERN_DATEHINT = Pattern.compile("<span id=\"ctl00_ContentBody_LogBookPanel1_uxDateFormatHint\">\\((MMM/dd/yyyy)\\)</span>");

    private static SimpleDateFormat df = new SimpleDateFormat("HH:mm");

    public static String sToken = "";



    /**
     * Filled by startSession when sign-in fails on a page that mentions recaptcha. Nothing in this
     * class resets it.
     */
    public String sessionCaptcha = null;

    private final static Pattern PATTERN_TITLE = Pattern.compile("<title>.*?\\s+(GC[a-zA-Z0-9]+)\\s+", Pattern.DOTALL);
    private final static Pattern PATTERN_PMTEXT = Pattern.compile("<textarea name=\"ctl00\\$ContentBody\\$LogBookPanel1\\$uxLogInfo\" .*?>(.*?)</textarea>", Pattern.DOTALL);
    private final static Pattern PATTERN_PMCODE = Pattern.compile("\\|[\\r\\n\\s]*?(GC[a-zA-Z0-9]+)[\\r\\n\\s]*?\\|", Pattern.DOTALL);
    private final static Pattern PATTERN_DATEFORMAT = Pattern.compile("<option selected=\"selected\" value=\"([ /.Mdy-]+)\">");


    public final String getPage(String url) throws ExecutionException, InterruptedException, IOException {
        return getPage(url, null);
    }

    /**
     * Sends a GET when nvps is null, and otherwise a form-encoded POST of each non-null pair in
     * list order. A pair with a null name or value throws NullPointerException before anything is
     * sent. checkCanceled runs first, so a pending cancel stops the request. The body is returned
     * as text whatever the status code.
     */
    public final String getPage(String url, ArrayList<NameValuePair> nvps) throws ExecutionException, InterruptedException, IOException {
        checkCanceled();
        Request.Builder reqBuilder = new Request.Builder().url(url);
        if (nvps != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair nvp : nvps) {
                if (nvp != null) {
                    String name = nvp.getName();
                    String value = nvp.getValue();
                    if (name != null) {
                        if (value != null) {
                            // The builder percent-encodes each name and value with the form
                            // encode set, spaces as '+'.
                            form.add(name, value);
                        } else {
                            throw new NullPointerException("value == null");
                        }
                    } else {
                        throw new NullPointerException("name == null");
                    }
                }
            }
            reqBuilder.post(form.build());
        }
        Response response = HttpRequest.defaultClient().newCall(reqBuilder.build()).execute();
        return response.body().string();
    }


    /**
     * Reads up to 20 friends pages and returns (profile code, user name) pairs. The expected total
     * is parsed from the friends link, and reading stops once the list reaches it. Each name is
     * turned into a numeric id by a blocking web API lookup and encoded with the prefix "PR".
     */
    public final List<Pair<String, String>> _loadFriends() throws InterruptedException, ExecutionException, IOException {

        List<Pair<String, String>> l = new ArrayList<Pair<String, String>>();
        startSession();

        for (int i = 0; i < 20; i++) {
            String content = getPage("https://www.geocaching.com/my/myfriends.aspx?page=" + (i + 1));
            Document doc = Jsoup.parse(content);
            ArrayList<Element> friends = doc.getElementsByClass("FriendText");

            // walk the document tree to collect the elements with the friends link id
            ArrayList<Element> elements = new Elements();
            // Iterative pre-order walk: go down to the first child if there is one; otherwise
            // climb while no next sibling exists, tracking depth so the climb stops at the root.
            // Getting back to the document ends the walk.
            Node node = doc;
            int depth = 0;
            while (node != null) {
                if (node instanceof Element) {
                    Element element = (Element) node;
                    if ("ctl00_ContentBody_lnkMyFriends".equals(element.attr("id"))) {
                        elements.add(element);
                    }
                }
                if (node.childNodeSize() > 0) {
                    node = node.childNode(0);
                    depth++;
                    continue;
                }
                while (node.nextSibling() == null && depth > 0) {
                    node = node.parentNode();
                    depth--;
                }
                if (node == doc) {
                    break;
                }
                node = node.nextSibling();
            }

            String linkText = (elements.size() > 0 ? elements.get(0) : null).text();
            // The count is the number between the first '(' and ')' of the link text: for "Friends
            // (42)" it is 42.
            int count = Integer.parseInt(linkText.substring(linkText.indexOf("(") + 1, linkText.indexOf(")")));
            for (int x = 0; x < friends.size(); x++) {
                Element e = friends.get(x);
                String userName = e.getElementsByTag("h4").get(0).getElementsByTag("a").get(0).text();
                String profileCode = null;
                if (profileCode == null) {
                    // The lookup runs on the io scheduler, and blockingFirst waits for the id
                    // before the loop continues.
                    int userId = WebClient.createService(WebApi.class).nameLookupWithId(userName).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(UserLookup::getId).blockingFirst();
                    profileCode = GcCodeEncoder.encode("PR", userId);
                    l.add(new Pair<>(profileCode, userName));
                } else {
                    l.add(new Pair<>(profileCode, userName));
                }
                l.get(l.size() - 1).toString();
            }
            // Returning here avoids requesting further pages once every expected friend has been
            // read.
            if (l.size() >= count)
                return l;

        }
        return l;
    }

    
    /**
     * Scrapes the user token from the cache logbook page, then requests the first 100 entries from
     * the logbook endpoint with sf=true. Visit dates are parsed with the user's date format and
     * locale from the web API and stored as ISO text with timezone id GMT. Log and account ids are
     * encoded with the prefixes "GL" and "PR". Any status other than "success" raises a
     * RuntimeException.
     */
    public final List<GeocacheLog> _loadFriendsLogs(String cacheCode) throws
        InterruptedException,
        ExecutionException,
        IOException, 
        ParseException
        {
        List<GeocacheLog> list = new ArrayList<>();
        startSession();
        JsonObject userPrefs = WebClient.createService(WebApi.class).userSettings(GcCodeEncoder.encode("PR", SessionPrefs.getUserId().intValue()), new java.util.Date().getTime()).blockingFirst();
        SimpleDateFormat df = new SimpleDateFormat(userPrefs.get("preference").getAsJsonObject().get("dateFormat").getAsString(), Locale.forLanguageTag(userPrefs.get("preference").getAsJsonObject().get("locale").getAsString()));

        String content = getPage("https://www.geocaching.com/seek/cache_logbook.aspx?code=" + cacheCode);
        // Adding 13 skips "userToken = '"; the token runs to the next single quote.
        int index1 = content.indexOf("userToken = '") + 13;
        String userToken = content.substring(index1, content.indexOf("'", index1));

        content = getPage("https://www.geocaching.com/seek/geocache.logbook?tkn=" + userToken + "&idx=1&num=100&sp=false&sf=true&decrypt=false");

        // The reply is parsed once as a generic element to read status, then again into
        // FriendsLogs for the data.
        JsonElement ele = new com.google.gson.Gson().fromJson(content, JsonElement.class);
        JsonObject obj = ele.getAsJsonObject();
        if (obj.get("status").getAsString().equals("success")) {
            FriendsLogs flogs = new com.google.gson.Gson().fromJson(content, FriendsLogs.class);
            for (int idx = 0; idx < flogs.data.size(); idx++) {
                FriendsLogsData log = flogs.data.get(idx);
                GeocacheLog l = new GeocacheLog();
                l.setGeocacheCode(cacheCode);
                // The log type is looked up by the name the endpoint returns, and its id and name
                // are copied into a new GeocacheLogType.
                LOG_TYPES lt = LOG_TYPES.getLogTypeByName(log.LogType);
                GeocacheLogType t = new GeocacheLogType();
                t.setId(lt.id);
                t.setName(lt.name);
                l.setGeocacheLogType(t);
                l.setReferenceCode(GcCodeEncoder.encode("GL", log.LogID.intValue()));
                l.setIanaTimezoneId("GMT");
                l.setLoggedDate(DateFormatter.formatIsoMillis(df.parse(log.Visited)));
                User u = new User();
                u.setUsername(log.UserName);
                u.setReferenceCode(GcCodeEncoder.encode("PR", log.AccountID.intValue()));
                l.setOwner(u);
                l.setText(log.LogText);
                l.setImages(new ArrayList<>());
                list.add(l);
            }
        } else {
            throw new RuntimeException("did not work");
        }
        return list;
    }

}
