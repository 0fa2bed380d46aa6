/*
 * Application object that sets up process-wide services before any activity runs.
 * attachBaseContext applies the language chosen in preferences. onCreate publishes the static
 * instance and event bus, starts crash reporting, clears temporary storage, installs a Picasso
 * singleton that rewrites some image URLs, creates notification channels, and starts Firebase
 * token registration and topic sync through FBMService. The static helpers that reach the instance
 * or event bus depend on onCreate having set them. A preference listener ends the process when
 * language or theme change and requests a backup for other keys; the restart leaves a flag that
 * the next onCreate turns into a backup request.
 */
package com.evrevia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.TypedValue;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.Answers;
import com.evrevia.api.SessionPrefs;
import com.evrevia.compass.LocationService;
import com.evrevia.compass.SensorCompass;
import com.evrevia.http.OkHttpProvider;
import com.evrevia.net.NetworkStateSubject;
import com.evrevia.net.HttpRequest;
import com.evrevia.sync.FieldnoteUploader;
import com.evrevia.util.ApplicationInitializer;
import com.evrevia.util.AppInfo;
import com.evrevia.util.CacheDirs;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.LicenseChecker;
import com.evrevia.util.ObservableValue;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;
import com.mikepenz.iconics.Iconics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA sends JSON crash reports with the listed fields to the form URI and also passes each crash
 * on to the Android framework; preference keys matching the given patterns are left out of the
 * SHARED_PREFERENCES field.
 */
@ReportsCrashes(
        formUri = "https://reports.example/cr/report.php",
        reportType = HttpSender.Type.JSON,
        alsoReportToAndroidFramework = true,
        excludeMatchingSharedPreferencesKeys = {"com.evrevia.auth.secret", "com.evrevia.auth.password", "com.evrevia.dropbox.auth.*"},
        customReportContent = {
                ReportField.USER_CRASH_DATE,
                ReportField.USER_APP_START_DATE,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.PHONE_MODEL,
                ReportField.BRAND,
                ReportField.ANDROID_VERSION,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.STACK_TRACE,
                ReportField.DISPLAY,
                ReportField.INSTALLATION_ID,
                ReportField.ENVIRONMENT,
                ReportField.CUSTOM_DATA,
                ReportField.SHARED_PREFERENCES
        }
)
public class MainApplication extends MultiDexApplication {

    public static Date startDate;
    public static int launchCount = 0;

    public static LicenseChecker.LicenseStatus logLevel = LicenseChecker.LicenseStatus.ERROR;

    // Set in onCreate; getInstance returns null before that, and the static helpers built on it
    // fail until then.
    protected static MainApplication instance;
    // Created in onCreate; the static register, unregister and post wrappers require it to be set.
    protected static EventBus eventBus;
    // These three fields are volatile so the double-checked creation in their getters hands fully
    // constructed objects to other threads.
    private volatile SensorCompass sensorSubject = null;
    private volatile LocationService locationSubject = null;
    private volatile NetworkStateSubject networkStateSubject = null;
    private FirebaseRemoteConfig remoteConfig;

    // Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
    // held nowhere else could be collected and stop receiving changes.
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener;


    // Captured when the class loads, before wrapLocale calls Locale.setDefault, so choosing the
    // default language returns to the system locale rather than to one applied earlier.
    private static Locale defaultLocale = Locale.getDefault();

    // Stores the token before calling registerDevice because that method reads it back from
    // preferences; this is the start-up counterpart of FBMService.onNewToken.
    static final void storeFirebaseToken(InstanceIdResult token)
    {
        PreferenceMigrator.getPrefs()
                .edit()
                .putString(ResourceHelper.PrefKeys.messagingTokenKey, token.getToken())
                .apply();
        FBMService.registerDevice();
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context carries the preferred locale, so the application's resources resolve
        // in that language; the native library is loaded here, before onCreate runs.
        super.attachBaseContext(wrapLocale(base));
        System.loadLibrary("sqlite3x");
    }

    public static Context wrapLocale(Context base) {
        // Confirm correct locale being used

        Configuration baseConfig = base.getResources().getConfiguration();
        Locale locale;

        String language = base.getString(R.string.use_default_locale);
        // Load our language prefs
        String langPref=PreferenceManager.getDefaultSharedPreferences(base).
                getString(base.getString(R.string.preference_language),language);
        // A preference equal to the use_default_locale string restores the system locale; "fr"
        // gives Locale("fr"), and "pt-BR" splits into language "pt" and country "BR"; any part
        // after a second hyphen is ignored.
        String[] lang = langPref.split("-");
        if (langPref.equals(language)) {
            locale = defaultLocale;
        } else if (lang.length==1) {
            locale = new Locale(langPref);
        } else {
            // Have a specific country too
            locale = new Locale(lang[0],lang[1]);
        }
        // Changing the JVM default as well keeps code that formats with Locale.getDefault in the
        // chosen language.
        Locale.setDefault(locale);
        // Android 7 and later use setLocale; older releases only have the public locale field.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            baseConfig.setLocale(locale);
        } else {
            baseConfig.locale = locale;

        }

        // From Android 4.2 a new context is built from the configuration; earlier releases update
        // the given resources in place and return the same context.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            base = base.createConfigurationContext(baseConfig);
        } else {
            Resources res = base.getResources();
            res.updateConfiguration(baseConfig,base.getResources().getDisplayMetrics());
            return base;
        }
        return base;
    }

    public static void registerEventBus(Object subscriber) {
        eventBus.register(subscriber);
    }

    public static void unregisterEventBus(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public static void postEventBus(Object event) { eventBus.post(event); }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onCreate() {
        super.onCreate();
        TraceLog.logInfo("-----------------------------------------");
        TraceLog.logInfo("-->    THIS IS THE MAIN APP THREAD    <--");
        TraceLog.logInfo("-->        APPLICATION CREATED        <--");
        TraceLog.logInfo("-----------------------------------------");

        instance = this;
        // The bus must exist before anything registers with it, including this object two calls
        // below.
        eventBus = new EventBus();

        // Crash reporting runs after instance is set because it calls getInstance and
        // getAppContext.
        initCrashReporting();

        registerEventBus(this);

        // Clear away anything in the cache directory
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Deletion runs off the main thread, and any error is swallowed, leaving
                    // whatever was not removed in place.
                    File cacheDir = StorageDirs.getSubDirectory( "cache" );
                    if (cacheDir.exists()) {
                        StorageDirs.deleteRecursively(cacheDir);
                    }
                } catch (Exception ex) {
                }
                return null;
            }
        }.execute((Void)null);

        OkHttpProvider.init(this);

        Iconics.registerFont(new GCDroidFont());
        ApplicationInitializer.initialize(this);

        try {
            // Picasso gets a copy of the default client with its own disk cache of 300,000,000
            // bytes.
            OkHttpClient client = HttpRequest.defaultClient().newBuilder()
                    .cache(new Cache(CacheDirs.getPicassoCacheDir(), 300_000_000l))
                    .build();

            Picasso picasso = new Picasso.Builder(this)
                    .requestTransformer(new Picasso.RequestTransformer() {
                        final String geocachingHost = "img.geocaching.com";
                        final String cloudfrontHost = "cloudfront.net";
                        // Matches a lower-case hex UUID followed by a dot and the rest of the URL,
                        // capturing the UUID in group 1 and the extension in group 2.
                        final Pattern imagePattern = Pattern.compile("([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\.(.*)");

                        @Override
                        public Request transformRequest(Request request) {
                            if (request == null || request.uri == null)
                                return request;

                            String url = request.uri.toString();
                            // Only URLs on these two hosts are rewritten; all others pass through
                            // unchanged.
                            if (url.contains(geocachingHost) || url.contains(cloudfrontHost)) {
                                boolean avatarImage = request.uri.toString().contains("/avatar/");
                                String newUrl = url;

                                Matcher matcher = imagePattern.matcher(url);
                                // Example: a URL ending in
                                // 0123abcd-0000-1111-2222-333344445555.jpg becomes the fixed
                                // storage address with that UUID and .jpg, or with _a before .jpg
                                // under an /avatar/ path; without a match the request is rebuilt
                                // with its original URL.
                                if (matcher.find()) {
                                    newUrl = "https://s3.amazonaws.com/gs-geo-images/" + matcher.group(1) + ((avatarImage) ? "_a" : "") +
                                            "." + matcher.group(2);
                                }

                                return request.buildUpon().setUri(Uri.parse(newUrl)).build();
                            }

                            return request;
                        }
                    })
                    .downloader(new OkHttp3Downloader(client))
                    .build();

            // setSingletonInstance throws IllegalStateException when a singleton already exists;
            // catching it keeps the existing instance.
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException ignored) {
        }

        prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Language and theme are applied only at start-up, through wrapLocale and
                // setTheme, so changing either ends the process; any other key only schedules a
                // backup.
                if (key.equals(ResourceHelper.PrefKeys.languagePref)) {
                    restartApp();
                } else if (key.equals(ResourceHelper.PrefKeys.themePref)) {
                    restartApp();
                } else {
                    BackupManager bm = new BackupManager(getAppContext());
                    bm.dataChanged();
                }

                /* Send prefs to Crashlytics for debugging... */
                final Map<String, ?> prefsMap = PreferenceMigrator.getPrefs().getAll();
                // After each change every preference is copied into Crashlytics as a string, as
                // initCrashReporting does once at start.
                for (final String k: prefsMap.keySet()) {
                    Crashlytics.setString("Prefs " + k, (prefsMap.get(k) == null) ? "null" : prefsMap.get(k).toString());
                }
            }
        };

        // The current language and theme, or their defaults, are written back before the listener
        // is registered, so this write cannot trigger a restart.
        String language = PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.languagePref, getString(R.string.use_default_locale));
        String theme = PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.themePref, getString(R.string.default_theme));
        PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.languagePref, language).putString(ResourceHelper.PrefKeys.themePref, theme).apply();
        PreferenceMigrator.getPrefs().registerOnSharedPreferenceChangeListener(prefsChangeListener);

        // doRestart sets this flag before the process exits; consuming it here requests the backup
        // on the following start.
        if (PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.prefsForceBackupKey, false)) {
            PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.prefsForceBackupKey, false).apply();
            BackupManager bm = new BackupManager(getAppContext());
            bm.dataChanged();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }

        try {
            // Everything in the temp directory is deleted, but in the databases directory only
            // entries not ending in .db3 (compared case-insensitively); a failed delete or a null
            // listing throws and ends both loops.
            for (File dir : StorageDirs.getTempDirectory().listFiles()) {
                deleteRecursively(dir);
            }

            for (File dir : StorageDirs.getDatabasesDirectory().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.toLowerCase(Locale.US).endsWith(".db3");
                }
            })) {
                deleteRecursively(dir);
            }
        } catch (Exception ex) {
            // Do nothing...
        }

        MobileAds.initialize(getApplicationContext(), getString(R.string.admobappid));

        FieldnoteUploader.reloadPending();

        // The theme name from preferences is resolved to a style resource by name and applied to
        // both the application context and this object.
        int theme_id = getResources().getIdentifier("@style/" + theme,null,getPackageName());
        getAppContext().setTheme( theme_id );
        getInstance().setTheme( theme_id  );

        try {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentName("EvreVia started"));
        }catch (Exception ex){}

        try {
            // With no stored token the instance id is fetched asynchronously and
            // storeFirebaseToken saves and uploads it; otherwise the stored token is uploaded
            // directly, which registerDevice skips if it was already accepted for this user.
            if (PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.messagingTokenKey, "").equals("")) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(MainApplication::storeFirebaseToken);
            } else {
                FBMService.registerDevice();
            }
        }catch (Exception ex){}
        try {
            // Topics are brought up to date on every start, so the version-code topic follows app
            // updates.
            FBMService.updateTopics();
        }catch (Exception ex){}

        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Debuggable builds enable Remote Config developer mode.
            if (AppInfo.isDebuggable())
                remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build());
        }catch (Exception ex){}
    }

    private void deleteRecursively(File base) throws IOException {
        // Children are deleted first because a directory cannot be removed while it still has
        // entries; the first failed delete throws FileNotFoundException naming that file.
        if (base.isDirectory())
            for (File f : base.listFiles()) deleteRecursively(f);
        if (!base.delete()) throw new FileNotFoundException("Failed to delete file: " + base);
    }

    static void restartApp() {
        doRestart();
    }

    // Sets the backup flag with commit rather than apply so it is written before System.exit ends
    // the process.
    private static void doRestart() {

        /* Force backup... */
        PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.prefsForceBackupKey, true).commit();

        Toast.makeText(MainApplication.getAppContext(), R.string.restarting_evrevia, Toast.LENGTH_SHORT).show();
        // The exit runs on a pool thread after a 100 ms pause, not on the caller's thread, and
        // System.exit ends the whole process.
        AsyncTask<Void, Void, Void>  task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // ignore
                }
                System.exit(0);
                return null;
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void initCrashReporting() {
        try {
            // ACRA starts only in non-debuggable builds; Fabric below starts in every build, with
            // its debug flag following the build.
            if (!AppInfo.isDebuggable()) {
                ACRA.init(MainApplication.getInstance());

                ACRA.getErrorReporter().putCustomData("GIT_HASH", "V1.5.7-2-g24458b48");
                ACRA.getErrorReporter().putCustomData("UserName", SessionPrefs.getUserName());
                ACRA.getErrorReporter().putCustomData("UserInfo", "P=" + DeviceInfo.verifyPackageManager());
                ACRA.getErrorReporter().putCustomData("BuildDate", DateFormatter.formatLongDateTime(new Date(1551453564471L)));
            }
        } catch (Exception ex) {
        }
        try {
            Fabric.with(new Fabric.Builder(getAppContext())
                    .kits(new Crashlytics(), new Answers())
                    .debuggable(AppInfo.isDebuggable())
                    .build());

            Crashlytics.setUserName(SessionPrefs.getUserName());
            Crashlytics.setString("GIT_HASH", "V1.5.7-2-g24458b48");
            Crashlytics.setString("BuildDate", DateFormatter.formatLongDateTime(new Date(1551453564471L)));
            Crashlytics.setString("UserInfo", "P=" + DeviceInfo.verifyPackageManager());
            Crashlytics.setString("FBMS", PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.messagingTokenKey, "--no token--"));

            // Each preference value is stored in Crashlytics under "Prefs " plus its key, with
            // null values written as "null".
            final Map<String, ?> prefsMap = PreferenceMigrator.getPrefs().getAll();
            for (final String k: prefsMap.keySet()) {
                Crashlytics.setString("Prefs " + k, (prefsMap.get(k) == null) ? "null" : prefsMap.get(k).toString());
            }
        } catch (Exception ex) {
        }
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return getInstance().getApplicationContext();
    }

    @Override
    public void onLowMemory() {
        TraceLog.logError("onLowMemory is called!");
        super.onLowMemory();
    }

    public static boolean isTablet() {
        return isLargeScreen();
    }

    public static boolean isLargeScreen() {
        // The size bits of screenLayout are compared with the two largest size classes, so both
        // large and xlarge screens count.
        boolean xlarge = ((MainApplication.getInstance().getApplicationContext().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);

        boolean large = ((MainApplication.getInstance().getApplicationContext().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (xlarge || large);

    }

    public void addSensorListener(ObservableValue.Observer<? super Float> listener) {
        getSensorSubject().addObserver(listener);
    }

    public void removeSensorListener(ObservableValue.Observer<? super Float> listener) {
        getSensorSubject().removeObserver(listener);
    }

    private SensorCompass getSensorSubject() {
        // Double-checked locking on the application object creates one SensorCompass even when
        // several threads ask at once.
        if (sensorSubject == null) {
            synchronized (this) {
                if (sensorSubject == null) {
                    sensorSubject = new SensorCompass(this);
                }
            }
        }
        return sensorSubject;
    }

    public void addLocationListener(ObservableValue.Observer<? super Location> listener) {
        getLocationSubject().addObserver(listener);
    }

    public void removeLocationListener(ObservableValue.Observer<? super Location> listener) {
        getLocationSubject().removeObserver(listener);
    }

    private LocationService getLocationSubject() {
        // Same double-checked pattern as the compass getter, for a single LocationService.
        if (locationSubject == null) {
            synchronized (this) {
                if (locationSubject == null) {
                    locationSubject = new LocationService(this);
                }
            }
        }
        return locationSubject;
    }

    public NetworkStateSubject getNetworkState() {
        // Same double-checked pattern again, for a single NetworkStateSubject.
        if (networkStateSubject == null) {
            synchronized (this) {
                if (networkStateSubject == null) {
                    networkStateSubject = new NetworkStateSubject();
                }
            }
        }
        return networkStateSubject;
    }

    public void addNetworkStateListener(ObservableValue.Observer<NetworkStateSubject.ConnectionState> listener) {
        getNetworkState().addObserver(listener);
    }

    public void removeNetworkStateListener(ObservableValue.Observer<NetworkStateSubject.ConnectionState> listener) {
        getNetworkState().removeObserver(listener);
    }

    public static ContentResolver getAppContentResolver() {
        return getInstance().getContentResolver();
    }

    public static int getThemeColor(int colorId)
    {
        // Opaque green is returned when any step of the lookup throws.
        int color = 0xFF00FF00;

        try {
            String default_theme = getAppContext().getString(R.string.default_theme);
            String theme = PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.themePref, default_theme);
            Resources.Theme theme_interface = getAppContext().getTheme();

            int theme_style = getAppContext().getResources().getIdentifier("@style/" + theme,null,getAppContext().getPackageName());
            // The default theme is read from the context's own theme; any other name gets a new
            // Theme with that style applied.
            if (!theme.equals(default_theme)) {
                theme_interface = getAppContext().getResources().newTheme();
                theme_interface.applyStyle(theme_style, true);
            }

            TypedArray a = theme_interface.obtainStyledAttributes(theme_style, new int[]{colorId});

            TypedValue tv = new TypedValue();
            a.getValue(0, tv);
            // An attribute holding a reference is resolved to the referenced color resource; an
            // inline value is read directly, with 0 as its fallback.
            if (tv.type == TypedValue.TYPE_REFERENCE) {
                color = getAppContext().getResources().getColor(a.getResourceId(0,0));
            } else {
                color = a.getColor(0, 0);
            }
        }catch (Exception ex){}

        return color;
    }

    // Gives this object an event-handler method so it can be registered with the bus in onCreate;
    // NoSubscriberEvent, which the bus posts for events nobody handles, is received here and
    // dropped.
    public void onEventMainThread(de.greenrobot.event.NoSubscriberEvent appEvent)
    {
    }

    // Creates two channels, called from onCreate only on Android 8 and later: downloads at default
    // importance with no vibration, badge or sound, and updates at high importance with vibration
    // and badge, which FBMService uses for pushed messages.
    @TargetApi(26)
    private void createNotificationChannels() {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel tempNotificationChannel = new NotificationChannel(
                getString(R.string.download_channel_name),
                getString(R.string.download_notification_channel),
                NotificationManager.IMPORTANCE_DEFAULT);

        tempNotificationChannel.enableVibration(false);
        tempNotificationChannel.setShowBadge(false);
        tempNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        tempNotificationChannel.setBypassDnd(true);
        tempNotificationChannel.enableLights(true);
        tempNotificationChannel.setLightColor(0x8800FF00);
        // Passing null as the sound makes the download channel silent.
        tempNotificationChannel.setSound(null, null);
        nm.createNotificationChannel(tempNotificationChannel);

        tempNotificationChannel = new NotificationChannel(
                getString(R.string.update_channel_name),
                "EvreVia Updates",
                NotificationManager.IMPORTANCE_HIGH);

        tempNotificationChannel.enableVibration(true);
        tempNotificationChannel.setShowBadge(true);
        tempNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        tempNotificationChannel.setBypassDnd(true);
        tempNotificationChannel.enableLights(true);
        tempNotificationChannel.setLightColor(0xFFFF0000);
        nm.createNotificationChannel(tempNotificationChannel);
    }
}
