/*
 * Shows the app version, a license status line and a changelog, and offers buttons for an external
 * link, an upgrade dialog and a third-party notice. onResume registers on the event bus, may start
 * a device check, picks the status text and loads the changelog into a WebView. onPause
 * unregisters, so SortFilter events only update the status while the screen is resumed. A check
 * that finishes later reaches onEventMainThread, which shows the premium or purchase text and
 * keeps the button bar visible.
 */
package com.evrevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.event.SortFilter;
import com.evrevia.util.AppInfo;
import com.evrevia.util.ChangelogBuilder;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.ErrorDialogs;
import com.evrevia.util.LicenseChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AboutActivity extends BaseLocationActivity {

    @InjectView(id = R.id.version)
    private TextView versionText;

    @InjectView(id = R.id.changehistory)
    private WebView changeHistoryView;

    @InjectView(id = R.id.buttonBar)
    private View buttonBar;

    @InjectView(id = R.id.gcdroidversion)
    private TextView evreviaVersionText;



    @Override
    protected boolean showActionBar() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        evreviaVersionText.setText(getString(R.string.evrevia_v_X, AppInfo.getVersionName()));
    }

    /**
     * Runs on the main thread for each SortFilter event received while registered, and updates
     * only the status line and the button bar. The premium text is filled with
     * LicenseChecker.getRemainingDays().
     */
    public void onEventMainThread(SortFilter f) {
        if (LicenseChecker.isPremium()) {
            versionText.setText(getString(R.string.enjoy_evrevia_premium_free_X_days_remain,
                    LicenseChecker.getRemainingDays()));
            buttonBar.setVisibility(View.VISIBLE);
        } else {
            versionText.setText(getString(R.string.please_purchase_evrevia));
            buttonBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MainApplication.unregisterEventBus(this);
    }


    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();

        MainApplication.registerEventBus(this);

        // Starts DeviceInfo.fetchInfo only when both the package-manager check and today's license
        // check have failed, so a screen that already knows its state does not fetch again.
        if (!DeviceInfo.verifyPackageManager() && !LicenseChecker.checkedToday()) {
            DeviceInfo.fetchInfo(this);
        }

        // Picks one of four states: package-manager check passed shows thanks and hides the
        // buttons; checked today and premium shows the remaining days; checked today and not
        // premium asks for purchase; not yet checked shows a pending message. Only the first state
        // hides the button bar.
        if (DeviceInfo.verifyPackageManager()) {
            versionText.setText(getString(R.string.pro_version_thanks_for_support));
            buttonBar.setVisibility(View.GONE);
        } else {
            if (LicenseChecker.checkedToday()) {
                if (LicenseChecker.isPremium()) {
                    versionText.setText(getString(R.string.enjoy_evrevia_premium_free_X_days_remain, LicenseChecker.getRemainingDays()));
                    buttonBar.setVisibility(View.VISIBLE);
                } else {
                    versionText.setText(getString(R.string.please_purchase_evrevia));
                    buttonBar.setVisibility(View.VISIBLE);
                }
            } else {
                versionText.setText(getString(R.string.enjoy_premium_check_pending));
                buttonBar.setVisibility(View.VISIBLE);
            }
        }


        // Sets the default encoding before loadData so the HTML changelog's non-ASCII characters
        // decode as UTF-8.
        changeHistoryView.getSettings().setDefaultTextEncodingName("utf-8");


        changeHistoryView.loadData(new ChangelogBuilder().buildChangelog(getResources()),
                "text/html; charset=utf-8", "utf-8");
        // A colour value of 0 is fully transparent, so the activity background shows behind the
        // changelog.
        changeHistoryView.setBackgroundColor(0);
        // setLayerType exists only from HONEYCOMB on, which is why the call is guarded and NewApi
        // is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            changeHistoryView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

    }

    public void doOpenVTMLink(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://opensciencemap.org"));

        // With NO_HISTORY the opened browser activity is not kept in the back stack once the user
        // leaves it.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(browserIntent);
    }


    public void doUpgrade(View v) {
        ErrorDialogs.showUpgrade(this);
    }

    public void doShow3rdParty(View v) {
        // Reads license.txt from the app assets line by line, joining lines with CRLF; any read
        // failure is swallowed and the dialog shows whatever text was read before it.
        String licenseText = "";
        try {
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(getAssets().open("license.txt")));
            String str;
            while ((str = in.readLine()) != null) {
                licenseText += str + "\r\n";
            }
            in.close();
        } catch (Exception e) {
        }
        new MaterialDialog.Builder(this)
                .content("Attribute Artwork: The Noun Project (http://www.thenounproject.com), " +
                        "USB by Robin Example from The Noun Project\r\n\r\n"
                        + "Some used 3rd party libraries are licensed under Apache 2.0\r\n\r\n"
                        + licenseText)
                .show();
    }

}
