/*
 * Common base for the app's screens: it sets theme and window options before the framework builds
 * the activity, injects fields from saved state or intent extras, and routes every layout through
 * AdHelper's wrapper. Lifecycle overrides drive the banner: pause before super.onPause, resume
 * after super.onResume, destroy before super.onDestroy. setContentView(int) wraps the layout and
 * then calls setContentView(View), which runs view injection and window flags, so a subclass
 * overriding either one needs to call super to keep this chain. The menu inflater turns condensed
 * titles into icon drawables.
 */
package com.evrevia.activity.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.SupportMenuInflater;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.api.SessionPrefs;
import com.evrevia.inject.binding.BundleInjector;
import com.evrevia.inject.binding.BundleStateSaver;
import com.evrevia.inject.binding.ViewInjector;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.TraceLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.iconics.IconicsDrawable;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set by onNewIntent when the intent carries FLAG_ACTIVITY_REORDER_TO_FRONT; finish reads it
     * to bring the task forward again.
     */
    protected boolean reorderToFront = false;
    /**
     * -1 means no override; subclasses set it before super.onCreate, as BaseDialogActivity does,
     * because onCreate reads it before calling the framework's onCreate.
     */
    protected int themeResId = -1;
    /**
     * Built lazily on the first getMenuInflater call and reused after that.
     */
    private MenuInflater menuInflater;

    /**
     * Last orientation seen by onConfigurationChanged; -1 matches no orientation value, so the
     * first change always counts as new.
     */
    protected int lastOrientation = -1;

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes this activity's saved fields after the framework state; onCreate reads them back
        // with restoreFromBundle.
        BundleStateSaver.saveToBundle(this, outState);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MainApplication.wrapLocale(base));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Analytics setup runs first and any exception is swallowed, so a failure there never
        // blocks creating the screen.
        try {
            FirebaseAnalytics.getInstance(this).setUserId(SessionPrefs.getUserName());
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        } catch (Exception e) {
            // ignore
        }

        // Dialog activities skip the progress window feature and get the dialog style when no
        // theme override is set.
        boolean dialogActivity = this instanceof BaseDialogActivity;

        if (!dialogActivity) {
            // Window features must be requested before content is set, hence before super.onCreate
            // and any setContentView call.
            supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }

        // An explicit themeResId wins; otherwise the style follows the subclass type. setTheme
        // runs before super.onCreate so the theme applies to the views the framework creates.
        if (themeResId != -1) {
            setTheme(themeResId);
        } else {
            if (dialogActivity) {
                setTheme(ThemeUtils.getStyleId("Dialog.ForActivity"));
            } else if (this instanceof BaseNoDisplayActivity) {
                setTheme(ThemeUtils.getStyleId("NoDisplay"));
            } else {
                setTheme(ThemeUtils.getBaseStyleId());
            }
        }

        super.onCreate(savedInstanceState);
        // Saved state takes priority: on recreation the intent extras are not injected again, so
        // restored values are not replaced by the launch extras.
        if (savedInstanceState != null) {
            BundleStateSaver.restoreFromBundle(this, savedInstanceState);
        } else if (this.getIntent().getExtras() != null) {
            BundleInjector.injectFromBundle(this, this.getIntent().getExtras());
        }

        // Home button clicks are disabled while the home area stays shown; any exception here is
        // ignored.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        } catch (Exception e) {
            // nop
        }

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            // Reads this activity's manifest label; a labelRes of 0 means none was set, so the
            // default title stays. Lookup failures are ignored.
            ActivityInfo applicationInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (applicationInfo.labelRes > 0) {
                setTitle(applicationInfo.labelRes);
            }

        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed and removed before super.onDestroy tears down the activity.
        AdHelper.destroyAd(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        AdHelper.pauseAd(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume so the activity is already resumed when the banner restarts
        // or starts its load.
        AdHelper.resumeAd(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flag is tested as a bitmask; once set, reorderToFront stays true for the rest of
        // this instance's life.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            reorderToFront = true;
        }
        if (null != intent.getExtras()) {
            // Fields are injected again from the new intent's extras when it has any.
            BundleInjector.injectFromBundle(this, intent.getExtras());
        }
        // setIntent makes later getIntent calls return this new intent, for example the one
        // BaseLocationActivity forwards to the splash screen.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, if this activity saw a reorder-to-front intent and is not the task
        // root, its task is moved to the front again on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !this.isTaskRoot() && reorderToFront) {
            final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // prepareAd runs only when the orientation differs from the last stored value;
        // lastOrientation is updated on every call.
        if (newConfig.orientation != lastOrientation) {
            AdHelper.prepareAd(this);
        }
        lastOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout id is inflated inside AdHelper's wrapper, and the result goes to
        // setContentView(View), which does the rest of the setup.
        setContentView(AdHelper.createAdLayout(this, layoutResId));
        // When showActionBar returns false, getSupportActionBar must not be null here, as its
        // result is used directly.
        if (!showActionBar()) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        try {
            // View injection failures are logged rather than thrown, so a failure here does not
            // stop the screen from opening.
            ViewInjector.injectActivityViews(this);
        } catch (Exception e) {
            TraceLog.logException(e);
        }
        // Fullscreen is applied after content is set; subclasses opt in by overriding
        // isFullscreen.
        if (isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Before Lollipop the overscroll glow colour is set from the theme_overglow attribute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ThemeUtils.setOverscrollColor(MainApplication.getThemeColor(R.attr.theme_overglow));
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back with the navigation drawer open closes the drawer and consumes the key; repeated
        // key events (repeat count above 0) fall through to the normal handling.
        DrawerLayout navigationDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (navigationDrawer != null && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (navigationDrawer.isDrawerOpen(navigationDrawer.findViewById(R.id.left_drawer))) {
                navigationDrawer.closeDrawer(navigationDrawer.findViewById(R.id.left_drawer));
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed on key-down only on API 16 or lower for the one
            // manufacturer string checked here; onKeyUp then opens the options menu itself.
            // Everywhere else the default handling runs.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN || Build.MANUFACTURER.compareTo("LGE") != 0) {
                return super.onKeyDown(keyCode, event);
            }
            return true; //for sdk < = 16 && lg device
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN || Build.MANUFACTURER.compareTo("LGE") != 0) {
                return super.onKeyUp(keyCode, event);
            }
            this.openOptionsMenu();
            return true; // for sdk < = 16 && lg device
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Created once; whether it uses the action bar's themed context or the activity depends on
        // whether an action bar existed at that first call.
        if (menuInflater == null) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                menuInflater = new SupportMenuInflater(ab.getThemedContext()) {
                    @Override
                    public void inflate(int menuRes, Menu menu) {
                        super.inflate(menuRes, menu);
                        for (int i = 0; i < menu.size(); i++) {
                            MenuItem item = menu.getItem(i);
                            // A condensed title that differs from the title and is not blank is
                            // used as an icon name: it becomes an IconicsDrawable tinted with the
                            // toolbar text colour, and the condensed title is then cleared.
                            if (!item.getTitleCondensed().equals(item.getTitle()) && StringUtils.isNotBlank(item.getTitleCondensed())) {
                                item.setIcon(new IconicsDrawable(BaseActivity.this, item.getTitleCondensed().toString()).actionBar()
                                        .color(MainApplication.getThemeColor(R.attr.theme_toolbar_text_color)));
                                item.setTitleCondensed("");
                            }

                        }
                    }
                };
            } else {
                menuInflater = new SupportMenuInflater(this) {
                    @Override
                    public void inflate(int menuRes, Menu menu) {
                        super.inflate(menuRes, menu);
                        for (int i = 0; i < menu.size(); i++) {
                            MenuItem item = menu.getItem(i);
                            // As in the action-bar branch, a blank condensed title is skipped
                            // here.
                            if (!item.getTitleCondensed().equals(item.getTitle()) && StringUtils.isNotBlank(item.getTitleCondensed())) {
                                item.setIcon(new IconicsDrawable(BaseActivity.this, item.getTitleCondensed().toString()).actionBar()
                                        .color(MainApplication.getThemeColor(R.attr.theme_toolbar_text_color)));
                                item.setTitleCondensed("");
                            }

                        }
                    }
                };
            }
        }
        return menuInflater;
    }

    /**
     * Subclasses return false to hide the action bar after the layout is set.
     */
    protected boolean showActionBar() {
        return true;
    }

    /**
     * Subclasses return true to add FLAG_FULLSCREEN once content is set.
     */
    protected boolean isFullscreen() {
        return false;
    }
}
