/*
 * Decides which intro slides to show from the stored language choice, connectivity, login state,
 * the last seen version code, any logout request and the license extra, or skips straight to the
 * destination or dashboard when no slide applies. A logout request clears cookies, session, import
 * state, stored access tokens and user data before the slides are chosen. When introInProgress is
 * already true, the earlier decisions kept in the fields are reused rather than recomputed.
 * onDonePressed records the version and clears the logout flag before leaving.
 */
package com.evrevia.activity.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evrevia.MainApplication;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.activity.DashboardActivity;
import com.evrevia.activity.LabImportActivity;
import com.evrevia.gcapi_common.GcLoginInterceptor;
import com.evrevia.util.PreferenceMigrator;

import core.app.Constants.Actions;
import core.app.Constants.Prefs;
import core.app.data.UserData;
import core.app.helper.AccountHelper;
import core.app.helper.Connectivity;
import core.app.helper.Settings;
import core.app.state.BindExtra;
import core.app.state.SaveState;
import core.app.ui.LoginSlide;
import core.app.ui.intro.ChangelogSlide;
import core.app.ui.intro.FirstIntroSlide;
import core.app.ui.intro.IntroPageListener;
import core.app.ui.intro.LicenseSlide;
import core.app.ui.intro.SecondIntroSlide;
import core.app.ui.intro.ThirdIntroSlide;
import core.app.util.Utils;
import intro.screen.core.IntroScreenActivity;
import web.session.SessionManager;

public class IntroActivity extends IntroScreenActivity {

    /**
     * Taken from the launching intent's extra; when null, both exit paths open the dashboard
     * instead.
     */
    public Intent destinationIntent = null;

    /**
     * Adds the license slide even when the other intro pages are hidden.
     */
    @BindExtra("com.evrevia.extra.showlic")
    @SaveState public Boolean showLicense = false;

    /**
     * onResume scrolls back to this page only while it is below the slide count.
     */
    @SaveState public int currentPage = 0;
    /**
     * Guards the decision block in onCreate and is reset only in onDonePressed.
     */
    @SaveState public Boolean introInProgress = false;
    @SaveState public Boolean connected;
    @SaveState public Boolean loggedIn;
    @SaveState public Boolean showIntroPages;
    @SaveState public Boolean versionSeen;
    @SaveState public Boolean logoutRequested;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        themeId = Utils.getDefaultThemeId();
        super.onCreate(savedInstanceState);

        //redirect to first time if we haven't been through there.
        final SharedPreferences sharedPreferences = PreferenceMigrator.getPrefs();
        // Without a stored language, the language screen opens first and no slides are built here.
        if (!sharedPreferences.contains(PrefKeys.languagePref)) {
            startActivity(new Intent(this, LanguageSelectionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }

        // The default of -1 is below any real version code, so a first run counts as an unseen
        // version, for example -1 < 42 gives versionSeen false.
        int lastVersion = Settings.prefs.getInt(Prefs.LAST_VERSION, -1);


        pager.addPageListener(new IntroPageListener(this));

        if (!introInProgress) {

            connected = Connectivity.isConnected(Connectivity.context);
            loggedIn = Utils.isLoggedIn();
            // Intro pages are hidden only when both connected and logged in; connected but logged
            // out still shows them.
            showIntroPages = !(connected && loggedIn);

            versionSeen = (lastVersion >= Utils.getVersionCode());

            Boolean.valueOf(AccountHelper.checkAccount());
            // Either the intent action or a flag persisted by an earlier launch counts as a logout
            // request.
            logoutRequested = Actions.LOGOUT.equals(getIntent().getAction()) || Settings.prefs.getBoolean(Prefs.LOGOUT_REQUESTED, false);

            // Persisting the request keeps it alive across relaunches until onDonePressed writes
            // false.
            Settings.prefs.edit().putBoolean(Prefs.LOGOUT_REQUESTED, logoutRequested).apply();
            if (logoutRequested) {
                SessionManager.clearCookies();
                SessionManager.resetSession();
                LabImportActivity.resetImport();
                GcLoginInterceptor.LABS_LOGIN_INTERCEPTOR.accessToken = null;
                GcLoginInterceptor.INTERNAL_LOGIN_INTERCEPTOR.accessToken = null;
                GcLoginInterceptor.COMMUNICATIONS_LOGIN_INTERCEPTOR.accessToken = null;

                UserData.clear();
            }

            if (logoutRequested && loggedIn) {
                // handle logout by restarting the requested intent
                b.g.a.p stackBuilder = new b.g.a.p(this);
                Intent intent = getIntent();
                stackBuilder.a.add(intent);
                stackBuilder.a();
                // Returning here stops any slides from being added for this instance.
                finish();
                return;
            } else if (logoutRequested) {
                showIntroPages = !connected;
            }
        }

        // Set before the slides are added, so the decisions above are not recomputed while this
        // stays true.
        introInProgress =true;
        if(showIntroPages) addSlide(new FirstIntroSlide());
        if(showIntroPages) addSlide(new SecondIntroSlide());
        if(showIntroPages || logoutRequested) addSlide(new LoginSlide());
        if(showIntroPages) addSlide(new ThirdIntroSlide());
        if (!versionSeen) addSlide(new ChangelogSlide());
        if (showIntroPages || showLicense) addSlide(new LicenseSlide());

        try {
            // Any failure reading the extra leaves destinationIntent null, which falls back to the
            // dashboard.
            destinationIntent = getIntent().getParcelableExtra("com.evrevia.extra.destination_intent");
        } catch (Exception ignored) {

        }
        StringBuilder sb;
        sb = new StringBuilder("");
        sb.append(destinationIntent);
        // With no slides, for example connected, logged in, version seen, no logout and no
        // license, the user goes straight on.
        if (getSlideCount()==0) {
            if (destinationIntent != null) startActivity(new Intent(destinationIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            else startActivity(new Intent(this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            // Copies the config values "f", "g" and "r" into preferences with a synchronous
            // commit; any exception is dropped.
            MainApplication.addConfigListener(value -> {
                try{
                    Settings.prefs.edit()
                            .putString(Prefs.CONFIG_F,MainApplication.getConfig().getString("f"))
                            .putString(Prefs.CONFIG_G,MainApplication.getConfig().getString("g"))
                            .putString(Prefs.CONFIG_R,MainApplication.getConfig().getString("r")).commit();
                } catch (Exception ignored) {
                }
            });
        }
        initSlides();
    }

    @Override
    public boolean isSkipEnabled() {
        // Without skip, the user must reach done, which is where the version and logout flag are
        // saved.
        return false;
    }

    @Override
    public void onDonePressed() {
        // Saving the current version code stops the changelog slide from being added on later
        // launches.
        Settings.prefs.edit().putInt(Prefs.LAST_VERSION, Utils.getVersionCode()).putBoolean(Prefs.LOGOUT_REQUESTED, false).apply();
        Intent insetIntent1;
        if (destinationIntent != null) {
            insetIntent1 =new Intent(destinationIntent);
        }
        else {
            insetIntent1 =new Intent(this, DashboardActivity.class);
        }
        startActivity(insetIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        introInProgress = false;
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While offline, any position past index 1 is pulled back to index 1.
        if (!Connectivity.isConnected(Connectivity.context) && pager.getCurrentItem() > 1) {
            pager.setCurrentItem(1);
        } else if (currentPage < getSlideCount()) {
            pager.scrollToPage(currentPage, false);
        }
    }
}
