/*
 * Resolves resources that depend on the theme from the theme name stored in preferences, falling
 * back to the app's default_theme string. getStyleId turns that name, plus an optional dotted
 * suffix, into a style id. getThemedDrawable maps either member of a dark/light drawable pair to
 * the one that matches the current theme. Each lookup by name rereads the preference, so a changed
 * theme applies on the next call.
 */
package com.evrevia.theme;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.util.PreferenceMigrator;

public class ThemeUtils {

	public static String getThemeName()
	{
		// The default comes from a string resource, so a missing preference yields the app's
		// configured default theme name.
		String defaultTheme = MainApplication.getAppContext().getString(R.string.default_theme);
		return PreferenceMigrator.getPrefs().getString(PrefKeys.themePref, defaultTheme);
	}

	public static int getBaseStyleId()
	{
		// The empty suffix is the marker for the bare theme style; passing null would throw in
		// getStyleId.
		return getStyleId("");
	}

	public static int getStyleId(String suffix)
	{
		int resource = MainApplication.getAppContext().getResources().getIdentifier("@style/" + ((ThemeUtils.getThemeName() + (suffix.equals("") ? "" : "." + suffix)) ), null, MainApplication.getAppContext().getPackageName());

		return resource;
	}

	public static boolean isLightTheme()
	{
		// Only the exact light theme name counts; the dark theme or any other stored name gives
		// false.
		return ThemeUtils.getThemeName().equals("EvreVia.Base.Theme.Light");
	}

	/**
	 * Either id of a pair may be passed in; e.g. ic_map_light under EvreVia.Base.Theme.Dark
	 * returns ic_map_dark, while ic_map_dark under EvreVia.Base.Theme.Light returns ic_map_light.
	 */
	public static int getThemedDrawable(int baseResId)
	{
		String curTheme = ThemeUtils.getThemeName();

		switch (baseResId) {
		case R.drawable.background_holo_dark:
		case R.drawable.background_holo_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.background_holo_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.background_holo_light;
			// A theme name that is neither the dark nor the light one falls through here, so the
			// caller gets its input id back.
			break;

		case R.drawable.dashboard_bg_dark:
		case R.drawable.dashboard_bg_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.dashboard_bg_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.dashboard_bg_light;
			break;

		case R.drawable.ic_clear_dark:
		case R.drawable.ic_clear_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.ic_clear_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.ic_clear_light;
			break;

		case R.drawable.ic_map_30dp_dark:
		case R.drawable.ic_map_30dp_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.ic_map_30dp_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.ic_map_30dp_light;
			break;

		case R.drawable.ic_map_dark:
		case R.drawable.ic_map_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.ic_map_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.ic_map_light;
			break;

		case R.drawable.log_images_background_dark:
		case R.drawable.log_images_background_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.log_images_background_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.log_images_background_light;
			break;

		case R.drawable.pq_bookmark_dark:
		case R.drawable.pq_bookmark_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.pq_bookmark_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.pq_bookmark_light;
			break;

		case R.drawable.pq_normal_dark:
		case R.drawable.pq_normal_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.pq_normal_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.pq_normal_light;
			break;

		case R.drawable.pq_route_dark:
		case R.drawable.pq_route_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.pq_route_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.pq_route_light;
			break;

		case R.drawable.sat_status_background_dark:
		case R.drawable.sat_status_background_light:

			if (curTheme.equals("EvreVia.Base.Theme.Dark")) return R.drawable.sat_status_background_dark;
			else if (curTheme.equals("EvreVia.Base.Theme.Light")) return R.drawable.sat_status_background_light;
			break;

		}

		// Ids outside the listed pairs also come back unchanged.
		return baseResId;
	}


	public static int getAccentColor()
	{
		return MainApplication.getThemeColor(R.attr.theme_accent);
	}

	public static int getErrorColor()
	{
		return MainApplication.getThemeColor(R.attr.theme_error);
	}

	// Tints the platform's overscroll glow and edge drawables with the given color
	public static void setOverscrollColor(int color) {
	        // These drawables are looked up by name in the framework's "android" package at
	        // runtime.
	        final String ANDROID_RES = "android";

	        Drawable dGlow, dEdge;

	        // Any exception during lookup or tinting is swallowed, so a drawable tinted before the
	        // failure stays tinted and the rest keep their colors.
	        try {
	            final int glowId = MainApplication.getAppContext().getResources().getIdentifier("overscroll_glow", "drawable", ANDROID_RES);
	            // getIdentifier returns 0 for an unknown name, so this check skips a drawable that
	            // this platform lacks.
	            if (glowId > 0) {
	                dGlow = MainApplication.getAppContext().getResources().getDrawable(glowId);
	                // SRC_IN keeps the drawable's alpha shape and replaces its color with the
	                // given one.
	                dGlow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	            }

	            final int edgeId = MainApplication.getAppContext().getResources().getIdentifier("overscroll_edge", "drawable", ANDROID_RES);
	            if (edgeId > 0) {
	                dEdge = MainApplication.getAppContext().getResources().getDrawable(edgeId);
	                dEdge.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	            }
	        } catch (Exception e) {
	        	// Nothing if we catch an error
	        }


	        }

}
