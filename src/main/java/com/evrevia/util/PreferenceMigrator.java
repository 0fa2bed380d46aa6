/*
 * Exposes the app's default SharedPreferences and upgrades their stored contents when the class is
 * first loaded. The version stored under prefsVersionKey is compared with the app's version code.
 * If it is older, runMigrations applies each threshold step above it in ascending order, and each
 * step records its threshold as the new stored version. Every step shares the single static
 * defaultEditor, so renames staged by migratePref are only written when a step calls apply.
 */
package com.evrevia.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;

public class PreferenceMigrator {
	private static final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
	/**
	 * One editor shared by every step, so anything staged on it is written by the next apply on
	 * it.
	 */
	private static final SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
	static {
		migrateIfNeeded();
	}

	public static SharedPreferences getPrefs() {
		return defaultPrefs;
	}

	private static void migrateIfNeeded() {
		final int preferenceVersion = defaultPrefs.getInt(ResourceHelper.PrefKeys.prefsVersionKey, -1);
		// Migrate old preferences.
		if (preferenceVersion < AppInfo.getVersionCode()) {
			runMigrations(preferenceVersion, AppInfo.getVersionCode());
		}
	}

	private static void runMigrations(int oldVersion, int newVersion) {
		if (oldVersion < 120) {
			// Read through getAll because the stored type is not known: a value stored as the text
			// "20" is re-stored as the int 20 under the same key, and an unparseable one as 10.
			// This must come before step 127, whose getInt on this key would throw
			// ClassCastException on a string.
			final Object numLogsForRefresh = getPrefs().getAll().get("numlogsforrefresh");
			if (numLogsForRefresh != null) {
				try {
					int newPref = Integer.parseInt(numLogsForRefresh.toString());
					getPrefs().edit().putInt("numlogsforrefresh", newPref).apply();
				} catch (Exception e) {
					getPrefs().edit().putInt("numlogsforrefresh", 10).apply();
				}
			}
			defaultEditor.putInt(ResourceHelper.PrefKeys.prefsVersionKey, 120).apply();
		}
		
		// if user used older version of Austrian German migrate to current version
		if (oldVersion < 126) {
			// The default is the resource string, so a missing pref never matches "at-XX". The
			// rewrite is applied before step 127 renames the key, and apply updates memory at
			// once, so the renamed key carries "de-AT".
			if (getPrefs().getString("language", MainApplication.getAppContext().getString(R.string.use_default_locale)).equals("at-XX")) {
				defaultEditor.putString("language", "de-AT").apply();
			}
			defaultEditor.putInt(ResourceHelper.PrefKeys.prefsVersionKey, 126).apply();
		}
		// if user used older version rename Preferences
		if (oldVersion < 127) {
			// Authentication
			migratePref("GC_AUTH_USERNAME", "com.evrevia.auth.username", String.class);
			migratePref("GC_AUTH_PASSWORD", "com.evrevia.auth.password", String.class);
			migratePref("GC_AUTH_SECRET", "com.evrevia.auth.secret", String.class);
			migratePref("GC_AUTH_USERID", "com.evrevia.auth.userid", Long.class);			
			migratePref("GC_AUTH_PREMIUM_MEMBER", "com.evrevia.auth.premiummember", Boolean.class);
			
			// Location and map
			migratePref("lastlocation_lon", "com.evrevia.location.longitude", Long.class);
			migratePref("lastlocation_lat", "com.evrevia.location.latitude", Long.class);
			migratePref("preference_managed_live_mode", "com.evrevia.map.live.manually_managed_map", Boolean.class);
			migratePref("dashview_on_map", "com.evrevia.map.dashview.portait", Boolean.class);
			migratePref("dashview_on_map_landscape", "com.evrevia.map.dashview.landscape", Boolean.class);
			migratePref("ENABLE_MAP_ROTATION", "com.evrevia.map.enable_rotation", Boolean.class);
			migratePref("LAST_VTM_MAP", "com.evrevia.map.map_source", String.class);
			migratePref("lastmapautofollow", "com.evrevia.map.auto_follow", Boolean.class);
			migratePref("lastmapautorotate", "com.evrevia.map.auto_rotate", Boolean.class);
			migratePref("OSM_SOURCE", "com.evrevia.map.osm_dowload_url", String.class);
			migratePref("SIMPLE_FOUND_MARKER", "com.evrevia.map.simple_found_marker", Boolean.class);
			migratePref("stayawakemap", "com.evrevia.map.stay_awake", Boolean.class);
			migratePref("zoomvolumekeys", "com.evrevia.map.zoom_volume_keys", Boolean.class);
			migratePref("useclustering", "com.evrevia.map.use_clustering", Boolean.class);

			
			// Compass
			migratePref("dashview_size_large", "com.evrevia.compass.dashview.large", Boolean.class);
			
			// General
			migratePref("SHOW_ENCRYPT_HINT", "com.evrevia.general.encrypt_hint", Boolean.class);
			migratePref("language", "com.evrevia.general.language", String.class);
			migratePref("imperialunits", "com.evrevia.general.imperial_units", Boolean.class);
			migratePref("forceonscreenflashlight", "com.evrevia.general.onscreen_flashlight", Boolean.class);
			migratePref("log_signature", "com.evrevia.general.log_signature", String.class);
			
			migratePref("CACHE_LIST_SHORT_VIEW_MODE", "com.evrevia.cachelist.short_view_mode", Boolean.class);
			migratePref("last-db", "com.evrevia.cachelist.db_name", String.class);
			
			// Dropbox
			migratePref("dropbox_folderhierarchy", "com.evrevia.dropbox.show_folders", Boolean.class);
			migratePref("DROPBOX_LAST_FOLDER", "com.evrevia.dropbox.last_folder", String.class);
			migratePref("ACCESS_KEY", "com.evrevia.dropbox.auth.key", String.class);
			migratePref("ACCESS_SECRET", "com.evrevia.dropbox.auth.secret", String.class);
			
			// GC API settings
			migratePref("gcapi_searchradius", "com.evrevia.api.search_radius", Integer.class);
			migratePref("lastadvancedcachesearch", "com.evrevia.api.advanced_search", String.class);
			migratePref("numlogsforrefresh", "com.evrevia.api.num_logs_for_refresh", Integer.class);
			migratePref("showownedinunfound", "com.evrevia.api.owned_in_ftf", Boolean.class);
			migratePref("useliteapi", "com.evrevia.api.use_lite", Boolean.class);
			
			// User settings
			migratePref("user_home_location", "com.evrevia.user.home", String.class);
			migratePref("user_find_count", "com.evrevia.user.findcount", Integer.class);
			
			// Internal settings
			migratePref("lastversion_aboutshown", "com.evrevia.internal.about_version_shown", Integer.class);
			migratePref("infocheck", "com.evrevia.internal.trial_infocheck", String.class);
			migratePref("show_gc_overlay", "com.evrevia.internal.gc_overlay_enabled", Boolean.class);
			
			// Storage
			migratePref("root_folder_set", "com.evrevia.storage.root.set", Boolean.class);
			migratePref("OFFLINE_MAP_FOLDER_ROOT", "com.evrevia.storage.root.map", String.class);
			migratePref("ROOT_FOLDER_PREF", "com.evrevia.storage.root.app", String.class);
			
			
			// This apply also writes every rename staged above on the same editor.
			defaultEditor.putInt(ResourceHelper.PrefKeys.prefsVersionKey, 127).apply();
		}
		
		if (oldVersion < 208) {
			defaultEditor.remove(ResourceHelper.PrefKeys.authPasswordKey).apply();
			defaultEditor.putInt(ResourceHelper.PrefKeys.prefsVersionKey, 208).apply();
		}
		
		if (oldVersion < 210) {
			// Step 210 removes the same key again, so stores at version 208 or 209 also have it
			// cleared.
			defaultEditor.remove(ResourceHelper.PrefKeys.authPasswordKey).apply();
			defaultEditor.putInt(ResourceHelper.PrefKeys.prefsVersionKey, 210).apply();
		}
		if (oldVersion < 230) {
			String original = MainApplication.getAppContext().getString(R.string.prefs_pref_signature_default);
			// Removes the signature only when it equals the default resource text; an absent key
			// reads as that default, so removal is then a no-op.
			if (defaultPrefs.getString(ResourceHelper.PrefKeys.logSignaturePref, original).equals(original)) {
				defaultEditor.remove(ResourceHelper.PrefKeys.logSignaturePref).apply();
			}
			defaultEditor.putInt(ResourceHelper.PrefKeys.prefsVersionKey, 230).apply();
		}
	}
	
	private static void migratePref(String oldKey, String newKey, Class<?> type) {
		// Absent keys are left untouched, so the zero, false or null defaults below are never
		// stored for missing entries.
		if (!defaultPrefs.contains(oldKey)) return;
		
		// The type picks the typed getter, and a value stored under a different type makes it
		// throw ClassCastException; other types are ignored. Changes are only staged, so callers
		// must apply defaultEditor.
		if (type.equals(String.class)) {
			String v = defaultPrefs.getString(oldKey, null);
			defaultEditor
				.remove(oldKey)
				.putString(newKey, v);
		} else if (type.equals(Integer.class)) {
			Integer v = defaultPrefs.getInt(oldKey, 0);
			defaultEditor
				.remove(oldKey)
				.putInt(newKey, v);
		} else if (type.equals(Long.class)) {
			Long v = defaultPrefs.getLong(oldKey, 0);
			defaultEditor
				.remove(oldKey)
				.putLong(newKey, v);
		} else if (type.equals(Boolean.class)) {
			Boolean v = defaultPrefs.getBoolean(oldKey, false);
			defaultEditor
				.remove(oldKey)
				.putBoolean(newKey, v);
		}
	}
}
