/*
 * Shows the details of one trackable in this fragment's injected views. The trackableCode field
 * holds JSON text, filled by BaseFragment from the intent extras or from saved state.
 * loadTrackable parses that text as an array, takes its first object and fills the icon, last-seen
 * line, goal and description HTML, type, code, owner and action bar title. A background task then
 * renders the same HTML again with image and tag handling and replaces the goal text. Any
 * exception while loading is logged, and the views filled before it keep their values.
 */
package com.evrevia.activity.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.fragments.base.BaseFragment;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.TraceLog;
import com.evrevia.util.HtmlImageGetter;
import com.evrevia.util.HtmlReplacements;
import com.evrevia.util.HtmlTagHandler;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class TrackablesInfoFragment extends BaseFragment {
    @InjectView(id = R.id.txt_tbcode)
    TextView codeText;
    @InjectView(id = R.id.txt_tbtype)
    TextView typeText;
    @InjectView(id = R.id.txt_tbowner)
    TextView ownerText;
    @InjectView(id = R.id.txt_tblastseen)
    TextView lastSeenText;
    @InjectView(id = R.id.txt_tbgoal)
    TextView goalText;
    @InjectView(id = R.id.icon_tbtype)
    ImageView typeIcon;
    @Persisted
    @BundleField(key = "com.evrevia.extra.trackable_code")
    public String trackableCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_trackableinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The super call must come first because it injects the views that loadTrackable writes
        // to.
        super.onActivityCreated(savedInstanceState);

        // Null when neither the extras nor the saved state supplied a value, so the layout stays
        // as inflated.
        if (trackableCode != null) {
            loadTrackable();
        }
    }

    private void loadTrackable() {
        try {
            // A top-level value that is not an array throws ClassCastException. This and any later
            // failure in the method reach the outer catch.
            JsonArray parsed = (JsonArray) new JsonParser(trackableCode).parse();
            JsonObject tb = parsed.getObject(0);

            // Sets the bundled drawable at once so the icon is not empty while Picasso loads.
            typeIcon.setImageDrawable(DrawableCache.get(R.drawable.trackable));
            String iconUrl = tb.getString("IconUrl");
            // When the URL equals this one fixed address, the bundled drawable is loaded. Any
            // other URL is fetched remotely, with the drawable as placeholder. A null URL throws
            // and is caught by the outer catch.
            if (iconUrl.equals("http://www.geocaching.com/images/wpttypes/21.gif"))
                Picasso.with(MainApplication.getAppContext()).load(R.drawable.trackable).into(typeIcon);
            else
                Picasso.with(MainApplication.getAppContext()).load(iconUrl).placeholder(R.drawable.trackable).into(typeIcon);

            String lastSeenCache = tb.getString("CurrentGeocacheCode");
            String owner = tb.getObject("OriginalOwner").getString("UserName");
            String currentOwner = tb.getObject("CurrentOwner").getString("UserName");
            String lastSeen;
            // The inner catch covers null values: if lastSeenCache is null, or currentOwner is
            // null when the cache code is empty, equals throws and the text falls back to unknown.
            try {
                // Example: an empty cache code with current owner equal to the original owner
                // gives the owner text. An empty cache code with a different non-empty current
                // owner names that holder. Both empty gives unknown. A non-empty cache code always
                // names the cache.
                if (lastSeenCache.equals("") && currentOwner.equals(owner))
                    lastSeen = getString(R.string.last_seen_hands_of_owner);
                else if (lastSeenCache.equals(""))
                    lastSeen = currentOwner.equals("") ? getString(R.string.last_seen_unknown) : getString(R.string.last_seen_hands_of_X, currentOwner);
                else
                    lastSeen = getString(R.string.last_seen_cache_X, lastSeenCache);

            } catch (Exception e) {
                lastSeen = getString(R.string.last_seen_unknown);
            }
            // The theme color int, for example 0xFF212121, becomes "ff212121", and substring(2)
            // drops the alpha byte to give "212121". Font tags in the trackable's own text are
            // renamed so Html.fromHtml does not apply them, and CRLF becomes br because HTML
            // collapses line breaks. The description section is added only when it is not blank,
            // and trim applies to that part only.
            String html = "<b><h1><font color=\"#" + Integer.toHexString(MainApplication.getThemeColor(R.attr.theme_primary_text)).substring(2) + "\">Current Goal</font></h1></b>" + tb.getString("CurrentGoal")
                    .replaceAll("<font", "<xfont")
                    .replaceAll("\r\n", "<br/>") +
                    (StringUtils.isNotBlank(tb.getString("Description")) ?
                            "<br/></br><b><h1><font color=\"#" + Integer.toHexString(MainApplication.getThemeColor(R.attr.theme_primary_text)).substring(2) + "\">Description</font></h1></b>" +
                            tb.getString("Description")
                                    .replaceAll("<font", "<xfont")
                                    .replaceAll("\r\n", "<br/>") : ""
                    ).trim();
            String code = tb.getString("Code");

            //Now put all the data in the UI
            //Last Seen
            lastSeenText.setText(lastSeen);
            //Goal & Description
            goalText.setText(Html.fromHtml(html));
            //Trackable Type
            typeText.setText(tb.getString("TBTypeNameSingular"));
            //Trackable code
            codeText.setText(code);
            //Owner
            ownerText.setText(owner);

            // Fails with an exception, caught below, if the action bar is null.
            getActionBar().setTitle(tb.getString("Name"));

            // The plain rendering set above shows first. This task builds the richer Spanned on
            // the thread pool, so it runs in parallel with other AsyncTasks, and onPostExecute
            // swaps it into goalText on the UI thread.
            new AsyncTask<Void, Integer, Spanned>() {
                @Override
                protected Spanned doInBackground(Void... params) {
                    return buildSpanned(params);
                }

                @Override
                protected void onPostExecute(Spanned result) {
                    applySpanned(result);
                }

                protected Spanned buildSpanned(Void... params) {
                    // HtmlReplacements.toHtml is applied before parsing, and the image getter and
                    // tag handler change how images and unknown tags are rendered.
                    return Html.fromHtml(HtmlReplacements.toHtml(html), new HtmlImageGetter(getActivity(), true, -1.0F), HtmlTagHandler.getInstance());
                }

                protected void applySpanned(Spanned spanned) {
                    goalText.setText(spanned);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (Exception e) {
            // Only logs the failure, and views set before the failing step keep their new values.
            TraceLog.logException(e);
        }
    }
}
