package com.evrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evrevia.contentprovider.cache.CacheDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchSmokeTest {
    static final String OUT = System.getProperty("smoke.out", "/tmp/smokehelper-out.txt");
    static String DB = "smokedb";
    static int dbn = 0;

    @Before
    public void setUp() {
        org.junit.Assume.assumeTrue(System.getProperty("smokehelper") != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.READ_CALENDAR");
    }

    static synchronized void log(String s) {
        try (FileWriter w = new FileWriter(OUT, true)) { w.write(s + "\n"); } catch (Exception e) { }
    }

    static String trace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String[] lines = sw.toString().split("\n");
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (String l : lines) {
            if (n < 6 || l.contains("com.evrevia") || l.startsWith("Caused") ) { b.append("      ").append(l).append('\n'); n++; }
            if (n > 40) break;
        }
        return b.toString();
    }

    static void seed() {
        DB = "smokedb" + (++dbn);
        ContentValues cache = new ContentValues();
        cache.put("Code", "GC1A");
        cache.put("Name", "Old Mill");
        cache.put("CacheType", "T");
        cache.put("OwnerId", "7");
        cache.put("PlacedBy", "Miller");
        cache.put("Latitude", "48.1");
        cache.put("Longitude", "11.5");
        CacheDatabase.getInstance(RuntimeEnvironment.getApplication(), DB).getWritableDatabase().insert("Caches", null, cache);
    }

    static Intent in(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    static void run(String name, Intent intent) {
        Class<? extends Activity> c;
        try {
            c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) { log(name + " NOCLASS " + e); return; }
        log("   lastLocation=" + com.evrevia.compass.LocationService.lastLocation);
        Activity a;
        ActivityController<? extends Activity> ctl;
        try {
            ctl = Robolectric.buildActivity(c, intent).setup();
            ShadowLooper.idleMainLooper();
            a = ctl.get();
        } catch (Throwable t) {
            log("!! " + name + " SETUP FAIL: " + t + "\n" + trace(t));
            return;
        }
        log("OK " + name + " opened" + (a.isFinishing() ? " (finishing)" : "") + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + (ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getClass().getSimpleName()));
        startedBy(name, a, "setup");
        dialogJobs(name, a, "setup");
        // options menu
        try {
            MenuBuilder menu = new MenuBuilder(a);
            final Activity fa = a;
            menu.setCallback(new MenuBuilder.Callback() {
                public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) { return fa.onOptionsItemSelected(item); }
                public void onMenuModeChange(MenuBuilder m) { }
            });
            a.onCreateOptionsMenu(menu);
            a.onPrepareOptionsMenu(menu);
            List<MenuItem> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem it = menu.getItem(i);
                items.add(it);
                if (it.hasSubMenu()) for (int j = 0; j < it.getSubMenu().size(); j++) items.add(it.getSubMenu().getItem(j));
            }
            for (MenuItem it : items) {
                if (it.hasSubMenu()) continue;
                String label = "menu " + idName(a, it.getItemId()) + " '" + it.getTitle() + "'";
                try {
                    menu.performItemAction(it, 0);
                    ShadowLooper.idleMainLooper();
                    log("   " + label + " ok");
                } catch (Throwable t) {
                    log("!! " + name + " " + label + " FAIL: " + t + "\n" + trace(t));
                }
                startedBy(name, a, label);
                dismissDialogs();
            }
        } catch (Throwable t) {
            log("!! " + name + " MENU FAIL: " + t + "\n" + trace(t));
        }
        if (System.getProperty("smoke.noclick") == null) {
            List<View> clickables = new ArrayList<>();
            collect(a.getWindow().getDecorView(), clickables);
            for (View v : clickables) {
                String label = "click " + idName(a, v.getId()) + " " + v.getClass().getSimpleName();
                try {
                    if (!v.isShown()) continue;
                    if (v instanceof android.widget.AdapterView) {
                        android.widget.AdapterView av = (android.widget.AdapterView) v;
                        label += " count=" + (av.getAdapter() == null ? -1 : av.getAdapter().getCount());
                        if (av.getAdapter() == null || av.getAdapter().getCount() == 0 || av instanceof android.widget.Spinner) { log("   " + label); continue; }
                        int pos = av.getAdapter().getCount() > 1 && av instanceof android.widget.ListView && ((android.widget.ListView) av).getHeaderViewsCount() > 0 ? ((android.widget.ListView) av).getHeaderViewsCount() : 0;
                        View child = av.getAdapter().getView(pos, null, av);
                        av.performItemClick(child, pos, av.getAdapter().getItemId(pos));
                        if (av instanceof android.widget.ExpandableListView) ((android.widget.ExpandableListView) av).performItemClick(child, pos, av.getAdapter().getItemId(pos));
                    } else
                    v.performClick();
                    ShadowLooper.idleMainLooper();
                    log("   " + label + " ok");
                } catch (Throwable t) {
                    log("!! " + name + " " + label + " FAIL: " + t + "\n" + trace(t));
                }
                startedBy(name, a, label);
                dismissDialogs();
            }
        }
        try {
            ctl.pause().stop().destroy();
        } catch (Throwable t) {
            log("!! " + name + " DESTROY FAIL: " + t + "\n" + trace(t));
        }
    }

    static void dialogJobs(String name, Activity a, String what) {
        if (System.getProperty("smoke.nodialog") != null) return;
        for (int round = 0; round < 3; round++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) return;
            String info = d.getClass().getSimpleName();
            try {
                if (d instanceof com.afollestad.materialdialogs.MaterialDialog) {
                    com.afollestad.materialdialogs.MaterialDialog md = (com.afollestad.materialdialogs.MaterialDialog) d;
                    info += " title='" + (md.getTitleView() == null ? "" : md.getTitleView().getText()) + "' content='" + (md.getContentView() == null ? "" : md.getContentView().getText()) + "'";
                    View pos = md.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE);
                    if (md.getListView() != null && md.getListView().getAdapter() != null && md.getListView().getAdapter().getCount() > 0 && md.getListView().isShown()) {
                        int n = md.getListView().getAdapter().getCount();
                        info += " items=" + n;
                        View child = md.getListView().getAdapter().getView(0, null, md.getListView());
                        md.getListView().performItemClick(child, 0, 0);
                        info += " clicked item0";
                    }
                    if (d.isShowing() && pos != null && pos.getVisibility() == View.VISIBLE) { pos.performClick(); info += " clicked positive"; }
                } else if (d instanceof android.app.AlertDialog) {
                    android.widget.Button b = ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                    if (b != null) { b.performClick(); info += " clicked positive"; }
                } else {
                    round = 3;
                }
                ShadowLooper.idleMainLooper();
                log("   dialog(" + what + ") " + info + " ok" + (a.isFinishing() ? " (activity finishing)" : ""));
            } catch (Throwable t) {
                log("!! " + name + " dialog(" + what + ") " + info + " FAIL: " + t + "\n" + trace(t));
                return;
            }
            startedBy(name, a, "dialog");
            if (ShadowDialog.getLatestDialog() == d) return;
        }
    }

    static void dismissDialogs() {
        try {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
            ShadowLooper.idleMainLooper();
        } catch (Throwable t) { log("   dismiss fail " + t); }
    }

    static void collect(View v, List<View> out) {
        if (v.hasOnClickListeners()) out.add(v);
        if (v instanceof android.widget.AdapterView) out.add(v);
        if (v instanceof ViewGroup && !(v instanceof android.widget.AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    static String idName(Activity a, int id) {
        if (id == View.NO_ID || id == 0) return "#noid";
        try { return a.getResources().getResourceEntryName(id); } catch (Exception e) { return "#" + Integer.toHexString(id); }
    }

    static void startedBy(String name, Activity a, String what) {
        Intent n;
        while ((n = shadowOf(a).getNextStartedActivity()) != null) {
            log("   -> " + what + " started " + (n.getComponent() != null ? n.getComponent().getShortClassName() : n.getAction() + " " + n.getData()) + " extras=" + (n.getExtras() == null ? "" : n.getExtras().keySet()));
        }
    }

    static final String A = "com.evrevia.activity.";

    static Intent i(String cls) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), cls.startsWith("com.") ? cls : A + cls);
    }

    Location loc() { Location l = new Location("gps"); l.setLatitude(48.1); l.setLongitude(11.5); return l; }

    @Test public void dbgTheme() {
        android.content.Context c = MainApplication.getAppContext();
        int st = c.getResources().getIdentifier("@style/EvreVia.Base.Theme.Dark", null, c.getPackageName());
        log("DBG variants " + c.getResources().getIdentifier("style/EvreVia.Base.Theme.Dark", null, c.getPackageName()) + " " + c.getResources().getIdentifier("EvreVia.Base.Theme.Dark", "style", c.getPackageName())+ " " + c.getResources().getIdentifier("@xml/changelog", null, c.getPackageName())+ " " + c.getResources().getIdentifier("xml/changelog", null, c.getPackageName())+ " " + c.getResources().getIdentifier("@com.evrevia:style/EvreVia.Base.Theme.Dark", null, null));
        android.content.res.TypedArray a = c.getTheme().obtainStyledAttributes(st, new int[]{R.attr.theme_primary_text});
        android.util.TypedValue tv = new android.util.TypedValue();
        boolean ok = a.getValue(0, tv);
        log("DBG style=" + Integer.toHexString(st) + " ok=" + ok + " tv=" + tv + " color=" + Integer.toHexString(MainApplication.getThemeColor(R.attr.theme_primary_text)) + " pref=" + com.evrevia.util.PreferenceMigrator.getPrefs().getAll());
    }
    @Test public void splashNoPerm() { shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA"); run("SplashScreen(noperm)", RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())); }
    @Test public void splash() { run("SplashScreen", RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())); }
    @Test public void dashboard() { run("Dashboard", i("DashboardActivity")); }
    @Test public void about() { run("About", i("AboutActivity")); }
    @Test public void addImages() { run("AddImages", i("AddImagesActivity")); }
    @Test public void addWaypoint() { run("AddWaypoint", i("AddWaypointActivity").putExtra("com.evrevia.extra.location", loc())); }
    @Test public void advSearch() { run("AdvancedCacheSearch", i("AdvancedCacheSearchActivity")); }
    @Test public void auth() { run("AuthenticateGC", i("AuthenticateGCActivity")); }
    @Test public void authExpired() { run("AuthenticateGC(expired)", i("AuthenticateGCActivity").putExtra("com.evrevia.extra.token_expired", true)); }
    @Test public void bmLists() { run("BMLists", i("BMListsActivity")); }
    @Test public void cacheDetails() { seed(); run("CacheDetails", i("CacheDetailsActivity").putExtra("com.evrevia.extra.database", DB).putExtra("com.evrevia.extra.gccode", "GC1A")); }
    @Test public void cacheList() { run("CacheList", i("CacheListActivity")); }
    @Test public void cacheListDb() { seed(); run("CacheList(db)", i("CacheListActivity").putExtra("com.evrevia.extra.database", DB)); }
    @Test public void cacheListLive() { run("CacheList(live)", i("CacheListActivity").putExtra("com.evrevia.extra.livedata", true)); }
    @Test public void cacheMap() { run("CacheMapVtm", i("CacheMapVtmActivity").putExtra("com.evrevia.extra.database", "sqlite_internal_live")); }
    @Test public void calendar() { seed(); run("CalendarSelector", i("CalendarSelectorActivity").putExtra("com.evrevia.extra.database", DB).putExtra("com.evrevia.extra.gccode", "GC1A")); }
    @Test public void captcha() { run("Captcha", i("CaptchaActivity")); }
    @Test public void compass() { seed(); run("Compass", i("CompassActivity").putExtra("com.evrevia.extra.database", DB).putExtra("com.evrevia.extra.gccode", "GC1A")); }
    @Test public void contactLookup() { run("ContactLookup", i("ContactLookupActivity").setAction("com.evrevia.paf").setData(Uri.parse("evrevia://query/miller"))); }
    @Test public void createLog() { seed(); run("CreateLog", i("CreateLogActivity").putExtra("com.evrevia.extra.database", DB).putExtra("com.evrevia.extra.gccode", "GC1A")); }
    @Test public void createLogTemplate() { run("CreateLogTemplate", i("CreateLogTemplateActivity")); }
    @Test public void createTbLog() { run("CreateTBLog", i("CreateTBLogActivity").putExtra("com.evrevia.extra.tblog", "com.evrevia.extra.tblog").putExtra("com.evrevia.extra.tblogtype", com.evrevia.logtype.LogType.DISCOVERED_IT.name)); }
    @Test public void dropbox() { run("DropboxClient", i("DropboxClientActivity")); }
    @Test public void editLog() { run("EditLog", i("EditLogActivity").putExtra("com.evrevia.extra.lognote", "TFTC")); }
    @Test public void editMessage() { run("EditMessage", i("EditMessageActivity").putExtra("com.evrevia.extra.lognote", "hello")); }
    @Test public void editNote() { run("EditNote", i("EditNoteActivity").putExtra("com.evrevia.extra.lognote", "note")); }
    @Test public void editTileServer() { run("EditTileServer", i("EditTileServerActivity")); }
    @Test public void facebook() { run("FacebookChat", i("FacebookChatActivity")); }
    @Test public void fieldNotes() { run("FieldNotes", i("FieldNotesActivity")); }
    @Test public void fileBrowser() { run("FileBrowser", i("FileBrowserActivity").putExtra("com.evrevia.extra.filebrowser_title", "Import").putExtra("com.evrevia.extra.filebrowser_mode", com.evrevia.activity.FileBrowserActivity.SelectionMode.FILE).putExtra("com.evrevia.extra.filebrowser_filter", new String[] {".gpx", ".zip", ".db3"})); }
    @Test public void flashlight() { run("Flashlight", i("FlashlightActivity")); }
    @Test public void gcPromotion() { run("GcPromotion", i("GcPromotionActivity").putExtra("com.evrevia.extra.url", "https://example.invalid/")); }
    @Test public void geoTours() { run("GeoTours", i("GeoToursActivity")); }
    @Test public void imageEditor() { com.evrevia.activity.ImageEditorActivity.pendingBitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888); run("ImageEditor", i("ImageEditorActivity")); }
    @Test public void imageViewer() { run("ImageViewer", i("ImageViewerActivity").putExtra("com.evrevia.extra.image_description", "").putExtra("com.evrevia.extra.image_path", "https://example.invalid/a.jpg")); }
    @Test public void labImport() { run("LabImport", i("LabImportActivity")); }
    @Test public void manageDb() { seed(); run("ManageDB", i("ManageDBActivity")); }
    @Test public void mapsManager() { run("MapsManager", i("MapsManagerActivity")); }
    @Test public void oauthPgc() { run("Oauth2PGC", i("Oauth2PGCActivity")); }
    @Test public void pgcLists() { run("PgcVGpsLists", i("PgcVGpsListsActivity")); }
    @Test public void pocketQuery() { run("PocketQuery", i("PocketQueryActivity")); }
    @Test public void prefs() { run("Preferences", i("PreferencesActivity")); }
    @Test public void runChecker() { run("RunChecker", i("RunCheckerActivity").putExtra("com.evrevia.extra.gccode", "GC1A").putExtra("com.evrevia.extra.location", loc())); }
    @Test public void trackables() { run("Trackables", i("TrackablesActivity")); }
    @Test public void trackablesInfo() { run("TrackablesInfo", i("TrackablesInfoActivity").putExtra("com.evrevia.extra.trackable_code", "[]")); }
    @Test public void manual() { run("UserManual", i("UserManualActivity")); }
    @Test public void profile() { run("UserProfile", i("UserProfileActivity").putExtra("com.evrevia.extra.userid", 7L)); }
    @Test public void intro() { run("Intro", i("intro.IntroActivity")); }
    @Test public void language() { run("LanguageSelection", i("intro.LanguageSelectionActivity")); }
    @Test public void deleteCache() { run("DeleteCache", i("actions.DeleteCacheActivity")); }
    @Test public void deleteDbs() { run("DeleteDBs", i("actions.DeleteDBsActivity").setAction("com.evrevia.action.DELETE_ALL_DBS")); }
    @Test public void deleteDropbox() { run("DeleteDropboxCredentials", i("actions.DeleteDropboxCredentialsActivity")); }
    @Test public void selectColor() { run("SelectColor", i("actions.SelectColorActivity").setAction("com.evrevia.action.SELECT_COLOR")); }
    @Test public void selectRoot() { run("SelectRootFolder", i("actions.SelectRootFolderActivity").setAction("com.evrevia.action.SELECT_ROOT_FOLDER")); }
    @Test public void selectMapRoot() { run("SelectRootFolder(map)", i("actions.SelectRootFolderActivity").setAction("com.evrevia.action.SELECT_MAP_ROOT_FOLDER")); }
    @Test public void importFile() { run("ImportFile", i("actions.ImportFileActivity").setData(Uri.parse("file:///sdcard/none.gpx"))); }
    @Test public void loadExternal() { run("LoadExternalCache", i("actions.LoadExternalCacheActivity").setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://coord.info/GC1A"))); }
}
