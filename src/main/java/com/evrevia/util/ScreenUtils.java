/*
 * Gathers small screen and text helpers that each stand alone and share only the application
 * context from MainApplication and one control-character pattern. The orientation methods work as
 * a pair: setAutoOrientation or lockOrientation fixes an activity in its current orientation, and
 * unlockOrientation hands the choice back to the system.
 */
package com.evrevia.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evrevia.MainApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ScreenUtils {
	private final static Pattern CONTROL_CHARS = Pattern.compile("\\p{Cntrl}");

	public static int dpToPx(float dpFlt) {
		float scale = MainApplication.getAppContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 16 dp at density 2.625 gives 42 px.
		return Math.round(dpFlt * scale);
	}
	
	public static int getDisplayRotation() {
	    WindowManager manager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
	    int rotation = manager.getDefaultDisplay().getRotation();
	    switch (rotation) {
	    case Surface.ROTATION_90:
	      return 90;
	    case Surface.ROTATION_180:
	      return 180;
	    case Surface.ROTATION_270:
	      return 270;
	    default:
	      return 0;
	    }
	  }
	
	public static void hideKeyboard(View filter, int mode) {
        if (filter == null)
            return;
        // Any exception from the input method service is swallowed, so callers never see a
        // failure.
        try {
            InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(filter.getWindowToken(), mode);
        } catch (Exception e) {
        }
    }
	
	/**
	 * Returns defVal when text is null, when nothing matches, or when the group did not take part
	 * in the match. With lastOccurence the matcher runs to the end and keeps the last match; for
	 * example, the pattern (\d+) on a1b22 gives 1, or 22 with lastOccurence.
	 */
	public static String extractGroup(String text, Pattern pattern, boolean trim, int groupNo, String defVal, boolean lastOccurence) {
		if (text != null) {
			Matcher matcher = pattern.matcher(text);
			String result = null;
			if (matcher.find()) {
				result = matcher.group(groupNo);
				while (lastOccurence && matcher.find())
					result = matcher.group(groupNo);
				if (result != null) {
					// Each control character becomes one space before any trimming, so x\r\ny
					// becomes x, two spaces, then y.
					result = CONTROL_CHARS.matcher(result).replaceAll(" "); // matches all
																	// control
																	// characters
					return trim ? new String(result).trim() : new String(result);
				}
			}
		}
		return defVal;
	}
	
	public static String extractFirstGroup(String text, Pattern pattern, boolean trim, String defVal) {
		return extractGroup(text, pattern, trim, 1, defVal, false);
	}
	
	public static String normalizeNewlines(String data) {
		data = data.replace("\r\n", "\n");
		// Handles <br>, <br/> and <br /> in lower case only, after each CRLF pair has become a
		// single newline.
		data = data.replaceAll("<br\\s*/?>","\n");
		return data;
	}
	public static void setAutoOrientation(Activity activity) {
		// From API 18 the system lock keeps whatever orientation is current; older platforms
		// compute the orientation below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			lockOrientation(activity);
		else {

			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Configuration config = activity.getResources().getConfiguration();

			int rotation = windowManager.getDefaultDisplay().getRotation();
			int defaultOrientation = config.orientation;

			int orientation = -1;

			// The configured orientation and the rotation from the device's natural position
			// together pick the fixed mode; for example, portrait at ROTATION_180 gives reverse
			// portrait, and landscape at ROTATION_270 gives reverse landscape.
			switch (defaultOrientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
					//noinspection deprecation
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
					//noinspection deprecation
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
            }

			// -1 means no case matched, for example an undefined orientation, and then the
			// requested orientation is left unchanged.
			if (orientation != -1)
				activity.setRequestedOrientation(orientation);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void lockOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public static void unlockOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
