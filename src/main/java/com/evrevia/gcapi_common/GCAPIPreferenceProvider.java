/*
 * Static helpers built on the shared Settings.prefs store and the application context, covering
 * account state, theme lookup, version info, cache paths and a debug dump of view trees. Sign-in
 * is derived from three stored values: user id, password and access token. eraseAllData resets the
 * stored account values, and applyUserSettings writes membership, find count, home coordinates and
 * avatar from a User. requireSignedIn and requirePremium build on the sign-in checks and show a
 * toast when a check fails. Theme helpers all read the stored theme name and turn it into style or
 * drawable ids. Image cache paths come from an MD5 of the URL.
 */
package com.evrevia.gcapi_common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import store.db.UserStore;

import app.core.data.model.UserAvatar;
import app.core.Constants.PrefKeys;
import app.core.handlers.SetUserErrorHandler;
import app.core.handlers.SetUserSuccessHandler;
import app.core.util.Settings;
import app.core.util.StorageUtils;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.gcapi_v1.model.User;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Vector;

public class GCAPIPreferenceProvider {
	
	public static File getMapsCacheDir() {
		return StorageUtils.getDataDir("datacache/maps");
	}
	
	public static File getPicassoCacheDir() {
		return StorageUtils.getDataDir("datacache/picasso");
	}
	public static int getAccentColor() {
		return MainApplication.getThemeColor(R.attr.theme_accent);
	}
	
	public static int getErrorColor() {
		return MainApplication.getThemeColor(R.attr.theme_error);
	}
	
	public static void deleteFile(String path) {
		try {
			c.g.a.a_2.a(path);
		}
		catch (Exception e) { }
	}

	public static String getAccessToken() {
		// Null when no token was ever stored, which isSignedIn treats as signed out; eraseAllData
		// stores an empty string instead of null.
		return Settings.prefs.getString(PrefKeys.ACCESS_TOKEN, null);
	}

	public static int getDarkThemeResId() {
		// getIdentifier returns 0 when no such style exists in this package, so callers get 0
		// rather than an exception.
		return MainApplication.getAppContext().getResources().getIdentifier("@style/EvreVia.Base.Theme.Dark", null, MainApplication.getAppContext().getPackageName());
	}

	public static String getPassword() {
		return Settings.prefs.getString(PrefKeys.PASSWORD, "");
	}

	public static Long getUserId() {
		// -1 marks that no user is stored; isSignedIn requires a value above 0.
		return Settings.prefs.getLong(PrefKeys.USER_ID, -1);
	}

	public static String getUserName() {
		return Settings.prefs.getString(PrefKeys.USER_NAME, "");
	}

	public static int getVersionCode() {
		try {
			return MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0).versionCode;
		}
		catch (Exception e) {
			// -1 signals that the package info could not be read.
			return -1;
		}
	}
	public static String getVersionName() {
		try {
			return MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0).versionName;
		}
		catch (Exception e) {
			// Empty string when the package info cannot be read.
			return "";
		}
	}

	public static boolean isDebuggable() {
		boolean debuggable = false;
		try {
			PackageInfo pinfo = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
			// Tests the FLAG_DEBUGGABLE bit in the installed application's flags.
			if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				debuggable = true;
			}
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e) {
			debuggable = false;
		}
		return debuggable;
	}

	public static boolean isLightTheme() {
		// Exact match on the stored style name, so Dark or any unrecognised name returns false.
		return GCAPIPreferenceProvider.getCurrentTheme().equals("EvreVia.Base.Theme.Light");
	}
	public static boolean isPremiumMember() {
		return Settings.prefs.getBoolean(PrefKeys.PREMIUM_MEMBER, false);
	}

	public static boolean isPremiumSignedIn() {
		// The stored premium flag alone is not enough; the account must also pass isSignedIn.
		return isPremiumMember() && GCAPIPreferenceProvider.isSignedIn();
	}
	
	/**
	 * Returns String containing the current theme.
	 * @return String containing the current theme (name of the style).
	 */
	public static String getCurrentTheme() {
		// Falls back to the default_theme string resource when no THEME preference is stored.
		String defaultTheme = MainApplication.getAppContext().getString(R.string.default_theme);
		return Settings.prefs.getString(PrefKeys.THEME, defaultTheme);
	}
	
	/**
	 * Checks if EvreVia should load a specific resource.
	 * @param resourceId Resource to load
	 * @return Int containing the themed resource id. If resource could not
	 * be found, the provided input resource is returned
	 */
	public static int resolveThemedDrawable(int resourceId) {
		// Each branch below matches a dark/light pair and returns the member that fits the current
		// theme. For example, ic_map_dark with the Light theme gives ic_map_light. If the theme is
		// neither Dark nor Light, or the id belongs to no pair, the input id is returned
		// unchanged.
		String currentTheme = GCAPIPreferenceProvider.getCurrentTheme();
		if (resourceId == R.drawable.avatar_circle_dark 
				|| resourceId == R.drawable.avatar_circle_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.avatar_circle_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.avatar_circle_light;
		}
		
		else if (resourceId == R.drawable.background_holo_dark 
				|| resourceId == R.drawable.background_holo_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.background_holo_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.background_holo_light;
		}
		
		else if (resourceId == R.drawable.ic_clear_dark 
				|| resourceId == R.drawable.ic_clear_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.ic_clear_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.ic_clear_light;
		}
		
		else if (resourceId == R.drawable.ic_map_dark 
				|| resourceId == R.drawable.ic_map_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.ic_map_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.ic_map_light;
		}
		
		else if (resourceId == R.drawable.ic_map_30dp_dark 
				|| resourceId == R.drawable.ic_map_30dp_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.ic_map_30dp_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.ic_map_30dp_light;
		}
		
		else if (resourceId == R.drawable.log_images_background_dark 
				|| resourceId == R.drawable.log_images_background_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.log_images_background_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.log_images_background_light;
		}
		
		else if (resourceId == R.drawable.pq_bookmark_dark 
				|| resourceId == R.drawable.pq_bookmark_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.pq_bookmark_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.pq_bookmark_light;
		}
		
		else if (resourceId == R.drawable.pq_normal_dark 
				|| resourceId == R.drawable.pq_normal_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.pq_normal_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.pq_normal_light;
		}
		
		else if (resourceId == R.drawable.pq_route_dark 
				|| resourceId == R.drawable.pq_route_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.pq_route_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.pq_route_light;
		}
		
		else if (resourceId == R.drawable.sat_status_background_dark 
				|| resourceId == R.drawable.sat_status_background_light) {
			if (currentTheme.equals("EvreVia.Base.Theme.Dark"))
				return R.drawable.sat_status_background_dark;
			if (currentTheme.equals("EvreVia.Base.Theme.Light"))
				return R.drawable.sat_status_background_light;
		}
		
		return resourceId;
	}

	/**
	 * Gets the style id for the current theme. An empty variant returns the
	 * current theme itself; otherwise the variant is appended after a dot.
	 * @param variant The theme variant to load
	 * @return Int containing the theme to load
	 */
	public static int getThemeStyleId(String variant) {
		// variant must not be null, since equals is called on it. For theme
		// "EvreVia.Base.Theme.Dark" and variant "Dialog" this looks up
		// "@style/EvreVia.Base.Theme.Dark.Dialog"; getIdentifier gives 0 when no such style
		// exists.
		return MainApplication.getAppContext().getResources().getIdentifier("@style/"
				+ GCAPIPreferenceProvider.getCurrentTheme() 
				+ (!variant.equals("") ? "." + variant : ""), null, MainApplication.getAppContext().getPackageName());
	}
	
	public static boolean requireSignedIn(Activity activity) {
		if (isSignedIn())
			return true;
		Toast.makeText(activity, activity.getString(R.string.need_to_be_signed_in), Toast.LENGTH_SHORT).show();
		return false;
	}
	
	public static boolean requirePremium(Activity activity) {
		// Checked first, so a signed-out user gets only the sign-in toast and not the premium one
		// as well.
		if (!requireSignedIn(activity))
			return false;
		if (isPremiumSignedIn())
			return true;
		Toast.makeText(activity, activity.getString(R.string.need_to_be_signed_in_as_premium), Toast.LENGTH_SHORT).show();
		return false;
	}

	public static boolean isSignedIn() {
		// All three stored values must be present. After eraseAllData, the id is -1 and the
		// password empty, so this is false even though the token becomes an empty string rather
		// than null.
		return getUserId() > 0 && !getPassword().equals("") && getAccessToken() != null;
	}
	
	public static void eraseAllData() {
		// Each key is written with its own edit().apply(), so the writes are queued separately
		// rather than as one batch.
		Settings.prefs.edit().putBoolean(PrefKeys.PREMIUM_MEMBER, false).apply();
		Settings.prefs.edit().putString(PrefKeys.USER_NAME, "").apply();
		Settings.prefs.edit().putLong(PrefKeys.USER_ID, -1L).apply();
		Settings.prefs.edit().putString(PrefKeys.PASSWORD, "").apply();
		Settings.prefs.edit().putString(PrefKeys.ACCOUNT_STATE, "").apply();
		Settings.prefs.edit().putString(PrefKeys.ACCESS_TOKEN, "").apply();
		Settings.prefs.edit().putString(PrefKeys.ACCOUNT_EXTRA, "").apply();
	}
	
	public static void applyUserSettings(Activity activity, User user) throws Exception {
		// Only the username is passed to UserStore; the outcome goes to the shared success and
		// error handlers, not back to this method.
		UserStore
			.setUser(user.getUsername())
			.subscribe(SetUserSuccessHandler.INSTANCE, SetUserErrorHandler.INSTANCE);
		Settings.prefs.edit().putInt(PrefKeys.FIND_COUNT, user.getFindCount()).apply();
		
		// Membership level 2 or higher counts as premium. The flag and the toast change only when
		// this differs from the stored value, so repeated calls with the same level stay silent.
		boolean isPremium = user.getMembershipLevelId() >= 2;
		if (isPremium != isPremiumMember()) {
			Settings.prefs.edit().putBoolean(PrefKeys.PREMIUM_MEMBER, isPremium).apply();
        	Toast.makeText(
        			activity, 
        			activity.getString(
        				R.string.change_in_membership_detected_to_X, 
        				activity.getString(isPremium ? R.string.premium_member : R.string.basic_member)
        			), 
        			Toast.LENGTH_SHORT
        	).show();
        }
        
        if (user.getHomeCoordinates() != null) {
        	// Stored as latitude and longitude joined by a slash, e.g. 52.37 and 4.89 give
        	// "52.37/4.89". When the user has no home coordinates, the previous value is kept.
        	String coords = user.getHomeCoordinates().getLatitude() + "/" + user.getHomeCoordinates().getLongitude();
        	Settings.prefs.edit().putString(PrefKeys.HOME_COORDINATES, coords).apply();
        }
        
        // Update our avatar
        UserAvatar user_ = new UserAvatar(UserStore.codeToId(user.getReferenceCode()), user.getAvatarUrl());
        Vector<UserAvatar> users = new Vector<UserAvatar>(1);
        users.add(user_);
        UserStore.saveAvatars(users);
        
        // This find-count toast shows on every call, after any membership toast.
        Toast.makeText(
        		activity, 
        		activity.getString(R.string.updated_findcount_X, user.getFindCount()), 
        		Toast.LENGTH_SHORT
        ).show();
	}

	public static File getImageCacheFile(String url) {
		// Files go into a subdirectory named after the first two hex characters of the URL hash,
		// created on demand; the file name is the full hash.
		File cacheRoot = StorageUtils.getDataDir("datacache/images");
		String md5 = md5(url);
		File newParent = new File(cacheRoot, md5.substring(0, 2));
		if (!newParent.exists())
			newParent.mkdirs();
		return new File(newParent, md5);
	}

	public static String md5(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same URL could hash differently
			// under another default.
			byte[] bytes = url.getBytes();
			digest.update(bytes, 0, bytes.length);
			// The digest is read as a positive number, and toString(16) drops leading zeros, so a
			// hash starting with 0 yields fewer than 32 hex characters.
			return new BigInteger(1, digest.digest()).toString(16);
		}
		catch (Exception e) {
			// Any failure to compute the digest returns an empty string.
			return "";
		}
	}
	
	// Debug methods

    public static void dumpViewTree(View v, StringBuilder sb, int level) {
        // A char array of length level holds only '\0' characters, each replaced by two spaces;
        // level 3 gives six spaces of indent.
        String indent = new String(new char[level]).replace("\0", "  ");
        String name;
        try {
            String resourceName = "";
            if (v.getResources() != null) {
                 // Views whose getId() is not above 0 are listed as no_id. An id with no resource
                 // entry throws NotFoundException, which is caught below.
                 resourceName = v.getId() > 0 ?  v.getResources().getResourceName(v.getId()) : "no_id";
            } else {
                resourceName = "no_resources";
            }
            name = indent + "[" + v.getClass().getSimpleName() + "] " + resourceName + '\n' ;
        } catch (Resources.NotFoundException ex) {
            name = indent + "[" + v.getClass().getSimpleName() + "] name_not_found" +'\n' ;
        }
        sb.append(name);

        if (v instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) v;
            // Children are printed one level deeper, and the recursion walks the whole subtree
            // depth-first into the same builder.
            level++;
            for (int i=0; i < vg.getChildCount(); i++) {
                dumpViewTree(vg.getChildAt(i), sb, level);
            }
        }
    }
}
