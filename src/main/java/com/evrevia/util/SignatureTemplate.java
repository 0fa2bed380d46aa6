/*
 * Builds the log signature: it reads the saved template from preferences, replaces the time and
 * date placeholders and, when a map is given, the cache placeholders, then normalizes newlines
 * through ScreenUtils.
 */
package com.evrevia.util;

import android.content.SharedPreferences;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;

import java.util.Date;
import java.util.TreeMap;

public class SignatureTemplate {
	public static String fillTemplate(String templateText, TreeMap<String, String> cacheVars) {

		Date now = new Date();
		
		String text = templateText.replace("#time", DateFormatter.formatShortTime(now)); 
		text = text.replace("#date", DateFormatter.formatLongDate(now));
		
		// When a map is given, it must hold #owner, #name and #code, because String.replace throws
		// on a null replacement; #logtype is optional.
		if (cacheVars != null) {
			text = text.replace("#owner", cacheVars.get("#owner"));
			text = text.replace("#name", cacheVars.get("#name"));
			text = text.replace("#code", cacheVars.get("#code"));
			if (cacheVars.containsKey("#logtype"))
				text = text.replace("#logtype", cacheVars.get("#logtype"));
		}

		return text;
	}
	
	public static String getSignature() {
		SharedPreferences prefs = PreferenceMigrator.getPrefs();
		// Returns an empty string when no signature has been saved, and fillTemplate then returns
		// it unchanged.
		return prefs.getString(ResourceHelper.PrefKeys.logSignaturePref, "");
	}
	
	public static String getRenderedSignature() {
		return renderTemplate(getSignature(), null);
	}

	/**
	 * Gives the same result as getRenderedSignature.
	 */
	public static String getSignatureText() {
		return SignatureTemplate.renderTemplate(getSignature(), null);
	}
	
	public static String getDefaultSignature() {
		return MainApplication.getAppContext().getString(R.string.prefs_pref_signature_default);
	}
	
	public static String renderTemplate(String sig, TreeMap<String, String> cacheVars) {
		sig = fillTemplate(sig, cacheVars);
		return ScreenUtils.normalizeNewlines(sig);
	}
}
