/*
 * Holds string lookups from the application's resources as static constants, in three nested
 * groups that are filled when each group is first used. PrefKeys and ActionStrings call the
 * private getString, and that call initializes this outer class and reads resources. ResourceIds
 * calls MainApplication directly, so it never touches resources. Since the string values are fixed
 * at class initialization, they keep the text that was current then, even if the configuration
 * changes later.
 */
package com.evrevia;

import android.content.res.Resources;

public final class ResourceHelper {

    /**
     * Set once, when ResourceHelper is initialized. That happens on the first getString call from
     * a nested class, so MainApplication.getInstance() must already return the running application
     * before PrefKeys or ActionStrings is first touched, or class initialization fails.
     */
    private static final Resources resources = MainApplication.getInstance().getResources();

    /**
     * Private, but the nested classes can call it directly. It returns the resource text for id,
     * which then becomes a key or a label as it stands.
     */
    private static String getString(final int id) {
        return resources.getString(id);
    }

    /**
     * Both ids are computed by the same MainApplication.getThemeColor call with the same argument,
     * once, when this class is first used. Nothing here reads resources, so loading this class
     * does not initialize the outer class.
     */
    public static final class ResourceIds {

        public static final int defaultLayoutId = MainApplication.getThemeColor(2130969138);
        public static final int fallbackLayoutId = MainApplication.getThemeColor(2130969138);

    }

    /**
     * Keys starting with com.evrevia. are fixed literals. The others come from string resources,
     * so the resource text itself is the key string, and changing that text changes the key. None
     * of these fields is final, so any of them can be reassigned at runtime.
     */
    public static final class PrefKeys {

        public static String authSecretKey = "com.evrevia.auth.secret";
        public static String prefsVersionKey = "com.evrevia.prefs.version";
        public static String prefsForceBackupKey = "com.evrevia.prefs.force_backup";
        public static String messagingSubscriptionsKey = "com.evrevia.messaging.subscriptions";
        public static String messagingTokenKey = "com.evrevia.messaging.token";
        public static String messagingTokenUploadedKey = "com.evrevia.messaging.token_uploaded";
        public static String authUsernameKey = "com.evrevia.auth.username";
        public static String authUserIdKey = "com.evrevia.auth.userid";
        public static String authPremiumMemberKey = "com.evrevia.auth.premiummember";
        public static String authPasswordKey = "com.evrevia.auth.password";
        public static String authPublicGuidKey = "com.evrevia.auth.publicguid";
        public static String locationLongitudeKey = "com.evrevia.location.longitude";
        public static String locationLatitudeKey = "com.evrevia.location.latitude";
        public static String trackRecordKey = "com.evrevia.track.record";
        public static String trackAccuracyFilterKey = "com.evrevia.track.accuracy_filter";
        public static String trackForegroundKey = "com.evrevia.track.foreground";
        public static String trackMaxPointsKey = "com.evrevia.track.max_points";
        public static String trackThinFactorKey = "com.evrevia.track.thin_factor";
        /**
         * The keys from here down are resolved through getString. Reading any PrefKeys field, even
         * one of the literal keys above, initializes the whole class and resolves every key below
         * it. Each value is fixed at that moment unless it is reassigned.
         */
        public static String managedLiveModePref = getString(R.string.preference_managed_live_mode);
        public static String dashviewOnMapPref = getString(R.string.preference_dashview_on_map);
        public static String dashviewOnMapLandscapePref = getString(R.string.preference_dashview_on_map_landscape);
        public static String enableMapRotationPref = getString(R.string.preference_enable_map_rotation);
        public static String zoomButtonsOnMapPref = getString(R.string.preference_zoombuttonsonmap);
        public static String tenthMileCirclesPref = getString(R.string.preference_tenth_mile_circles);
        public static String countyOverlayPref = getString(R.string.preference_county_overlay);
        public static String dashviewSizeLargePref = getString(R.string.preference_dashview_size_large);
        public static String showEncryptedHintPref = getString(R.string.preference_show_encrypted_hint);
        public static String cacheListShortViewModePref = getString(R.string.preference_cache_list_short_view_mode);
        public static String dropboxFolderHierarchyPref = getString(R.string.preference_dropbox_folderhierarchy);
        public static String dropboxLastFolderPref = getString(R.string.preference_dropbox_last_folder);
        /**
         * As with every field here, the string resource supplies only the key name that is stored
         * under; the value itself lives wherever these keys are used.
         */
        public static String dropboxAuthTokenPref = getString(R.string.preference_dropbox_auth_token);
        public static String languagePref = getString(R.string.preference_language);
        public static String imperialUnitsPref = getString(R.string.preference_imperialunits);
        public static String forceOnscreenFlashlightPref = getString(R.string.preference_forceonscreenflashlight);
        public static String logSignaturePref = getString(R.string.preference_log_signature);
        public static String lastDbPref = getString(R.string.preference_last_db);
        public static String lastMapAutoRotatePref = getString(R.string.preference_lastmapautorotate);
        public static String lastMapAutoFollowPref = getString(R.string.preference_lastmapautofollow);
        public static String lastVtmMapPref = getString(R.string.preference_last_vtm_map);
        public static String lastVtmThemePref = getString(R.string.preference_last_vtm_theme);
        public static String vtmThemeNewPref = getString(R.string.preference_vtm_theme_new);
        public static String infoCheckPref = getString(R.string.preference_infocheck);
        public static String lastAdvancedCacheSearchPref = getString(R.string.preference_lastadvancedcachesearch);
        public static String lastVersionAboutShownPref = getString(R.string.preference_lastversion_aboutshown);
        public static String numLogsForRefreshPref = getString(R.string.preference_numlogsforrefresh);
        public static String offlineMapFolderRootPref = getString(R.string.preference_offline_map_folder_root);
        public static String osmSourcePref = getString(R.string.preference_osm_source);
        public static String rootFolderPref = getString(R.string.preference_root_folder_pref);
        public static String gcapiSearchRadiusPref = getString(R.string.preference_gcapi_searchradius);
        public static String showOwnedInUnfoundPref = getString(R.string.preference_showownedinunfound);
        public static String showFoundOnLiveMapPref = getString(R.string.preference_showfoundonlivemap);
        public static String showOwnedOnLiveMapPref = getString(R.string.preference_showownedonlivemap);
        public static String simpleFoundMarkerPref = getString(R.string.preference_simple_found_marker);
        public static String stayAwakeMapPref = getString(R.string.preference_stayawakemap);
        public static String useClusteringPref = getString(R.string.preference_useclustering);
        public static String useLiteApiPref = getString(R.string.preference_useliteapi);
        public static String userFindCountPref = getString(R.string.preference_user_find_count);
        public static String userHomeLocationPref = getString(R.string.preference_user_home_location);
        public static String zoomVolumeKeysPref = getString(R.string.preference_zoomvolumekeys);
        public static String showGcOverlayPref = getString(R.string.preference_show_gc_overlay);
        public static String rootFolderSetPref = getString(R.string.preference_root_folder_set);
        public static String themePref = getString(R.string.preference_theme);
        public static String mapFontPrescalePref = getString(R.string.preference_map_font_prescale);
        public static String mapMaxCachesPref = getString(R.string.preference_map_max_caches);

    }

    /**
     * Unlike PrefKeys, these fields are final, so each string is resolved once on first access to
     * this class and cannot be replaced afterwards.
     */
    public static final class ActionStrings {

        public static final String deleteAllDbsAction = getString(R.string.action_deletealldbs);
        public static final String selectGcRootAction = getString(R.string.action_selectgcdroot);
        public static final String selectMapRootAction = getString(R.string.action_selectmaproot);

    }

}
