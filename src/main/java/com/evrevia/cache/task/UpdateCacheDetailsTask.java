/*
 * Refreshes a single cache and writes it back to the database it came from. updateCacheDetails
 * first calls refresh on the Geocache. For a non-premium account it also downloads the cache's
 * coord.info page and fills in the descriptions, attributes, hints and logs from the HTML with
 * Jsoup. The cache is then saved with a one-element bulk insert and its waypoints are reloaded
 * through CacheStore; unlike the search tasks, nothing is purged, so other entries in that
 * database stay.
 */
package com.evrevia.cache.task;

import android.content.ContentProviderClient;
import android.content.Context;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.logtype.CacheAttribute;
import com.evrevia.sync.progress.MessengerProgressTask;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.NamedToggle;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.Rot13Encoder;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.util.Vector;

public class UpdateCacheDetailsTask extends MessengerProgressTask {

    public UpdateCacheDetailsTask(Context context) {
        super(context, context.getString(R.string.updateing_cachedetails));
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        return updateCacheDetails(args);
    }

    /**
     * args[0] must be the Geocache to update, and its dbName selects the content URI both for
     * acquiring the client and for saving. Returns true when the refresh, the save and the
     * waypoint load finish, and false when any of them throws; failures while reading single HTML
     * fields do not change the result.
     */
    protected Boolean updateCacheDetails(Object... args) {
        ContentProviderClient client = null;

        try {
            Geocache gc = (Geocache) args[0];
            // First obtain the provider, using its content URI
            client = MainApplication.getAppContentResolver().acquireContentProviderClient(GCDContentProvider.buildCacheUri(gc.dbName));

            /*
			 * Because this provider lives in the same process as the provider
			 * accessor, the following call returns a reference to the actual
			 * GCDContentProvider object.
			 */

            GCDContentProvider db = (GCDContentProvider) client.getLocalContentProvider();

            //Perform fetch
            gc.refresh();

            //If logged in as free-user: Get remaining details by HTML-parseing
            if (!AuthUtils.isPremium()) {
                // Each field below is read in its own try block because Jsoup's getElementById
                // returns null for a missing element; an absent section then skips only that field
                // instead of ending the update.
                Document d = Jsoup.parse(new HttpRequest().setUrl("https://coord.info/" + gc.code).newStringRequest().execute());

                //Short Description
                try {
                    gc.shortDescriptionIsHtml = true;
                    gc.shortDescription = d.getElementById("ctl00_ContentBody_ShortDescription").html();
                } catch (Exception e) {
                }

                //Long Description
                try {
                    gc.longDescriptionIsHtml = true;
                    gc.longDescription = d.getElementById("ctl00_ContentBody_LongDescription").html();
                } catch (Exception e) {
                }

                //Attributes
                try {
                    // The attribute list is replaced before the widget is read, so if the widget
                    // is missing the cache is left with no attributes.
                    gc.attributes = new Vector<NamedToggle>();
                    Elements attributes = d.getElementById("ctl00_ContentBody_detailWidget").getElementsByTag("img");

                    for (int i = 0; i < attributes.size(); i++) {
                        String url = attributes.get(i).attr("src");
                        // Images whose src contains "blank" are skipped.
                        if (!url.contains("blank")) {
                            NamedToggle attr = new NamedToggle();
                            // Each icon URL is matched first as a yes-icon, which is marked
                            // enabled, and then as a no-icon, which is marked disabled. An icon
                            // that matches neither stays UNKNOWN and is not added.
                            attr.option = CacheAttribute.fromYesIconSuffix(url);
                            attr.enabled = true;

                            if (attr.option.equals(CacheAttribute.UNKNOWN)) {
                                attr.option = CacheAttribute.fromNoIconSuffix(url);
                                attr.enabled = false;
                            }

                            if (!attr.option.equals(CacheAttribute.UNKNOWN)) {
                                gc.attributes.add(attr);
                            }

                        }
                    }

                } catch (Exception e) {
                }

                //Hints
                try {
                    gc.encodedHints = Rot13Encoder.rot13(d.getElementById("div_hint").text());
                } catch (Exception e) {
                }

                //Logs
                try {
                    String html = d.html();
                    int dataStart = html.indexOf("initialLogs = {");
                    // Skipping the marker text without its brace leaves dataStart on the opening
                    // brace. For example, with the marker at index 100, dataStart becomes 114,
                    // where the "{" sits. The JSON ends where "var gaToken" next appears after
                    // that point, and its data array goes to parseLogEntries.
                    dataStart += "initialLogs = ".length();

                    int dataEnd = html.indexOf("var gaToken", dataStart);
                    String json = new String(html.substring(dataStart, dataEnd));

                    JsonObject jLogs = new JsonObject(json);
                    JsonArray logs = jLogs.getArray("data");
                    gc.parseLogEntries(logs);
                } catch (Exception e) {
                }

            }

            //save new entries to db
            Vector<Geocache> tmp = new Vector<Geocache>();
            tmp.add(gc);
            // The refreshed cache is inserted without a reset, so only this cache is written to
            // its database.
            db.bulkInsertCaches(GCDContentProvider.buildCacheUri(gc.dbName), tmp);

            //Get Waypoints
            gc.waypoints = null;
            CacheStore.loadWaypoints(gc);
        } catch (Exception e) {
            TraceLog.logException(e);
            return false;
        } finally {
            if (client != null) {
                client.release();
            }
        }
        return true;
    }

}
