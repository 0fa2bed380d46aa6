/*
 * Handles the answer of a license check. The response text, or the cached copy when the check
 * failed, is decrypted with RsaCipher, parsed as JSON and turned into a LicenseStatus stored in
 * MainApplication.logLevel, with days_left stored in MainApplication.launchCount. The response is
 * cached in preferences unless the result is ERROR. A toast is shown on the activity passed to the
 * constructor, and a SortFilter event is posted. The static readers isPremium, getRemainingDays
 * and checkedToday report the values that onResponse stores.
 */
package com.evrevia.util;

import android.app.Activity;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.event.SortFilter;
import com.evrevia.util.json.JsonObject;
import com.evrevia.util.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public final class LicenseChecker implements DeviceInfo.ResponseCallback {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);

	/**
	 * Static, so the activity set by the constructor is the one the next onResponse uses;
	 * onResponse then clears it.
	 */
	private static Activity activity = null;

	LicenseChecker(Activity activity) {
		LicenseChecker.activity = activity;
	}

	public enum LicenseStatus {OK, EXPIRED, ERROR}

	private LicenseStatus parseLicense(String info) throws Exception {
		String plainText = RsaCipher.rsaDecrypt(info);
		JsonObject objInfo = ((JsonObject) new JsonParser(plainText).nextValue());
		String status = objInfo.getString("status");
		// A status of ERROR from the server maps to EXPIRED rather than ERROR, so this response is
		// still cached.
		if (status.equals("ERROR")) {
            return LicenseStatus.EXPIRED;
        }
		MainApplication.launchCount = objInfo.getInt("days_left");
		Date expiresDate = dateFormat.parse(objInfo.getString("expires"));
		// The expires value parses to the start of that day in the default time zone and is
		// compared with the current instant; days_left must also be above zero for OK.
		if (status.equals("OK") && MainApplication.launchCount > 0 && !expiresDate.before(new Date())) {
            return LicenseStatus.OK;
        } else
            return LicenseStatus.EXPIRED;
	}

	@Override
	public void onResponse(String info) {
		MainApplication.startDate = new Date();
		if (info==null || info.startsWith("EXCEPTION")) {
			// Chargement sans réseau, on se base sur le status précédent
			info = PreferenceMigrator.getPrefs().getString(PrefKeys.infoCheckPref, "");
		}
		// Décodage de l'info téléchargée (ou mise en cache)
		try {
			if (StringUtils.isNotEmpty(info)) {
                MainApplication.logLevel = parseLicense(info);
            }
			else {
                MainApplication.logLevel = LicenseStatus.ERROR;
            }

		} catch (Exception e) {
			// Erreur de décodage : statut ERROR
			TraceLog.logException(e);
			MainApplication.logLevel = LicenseStatus.ERROR;
		}
		// Sauvegarde de l'info de validation dans le cache (SharedPreference)
		if (MainApplication.logLevel.equals(LicenseStatus.ERROR))
			PreferenceMigrator.getPrefs().edit().putString(PrefKeys.infoCheckPref, "").apply();
		else
			PreferenceMigrator.getPrefs().edit().putString(PrefKeys.infoCheckPref, info).apply();
		// Affichage d'un msg selon le statut de la license
		if (activity != null)
			switch (MainApplication.logLevel) {
				case OK:
                    Toast.makeText(
                            activity,
                            MainApplication.getAppContext().getString(R.string.enjoy_evrevia_premium_free_X_days_remain, MainApplication.launchCount),
                            Toast.LENGTH_LONG).show();
                    break;
				case ERROR:
				case EXPIRED:
                    Toast.makeText(activity, MainApplication.getAppContext().getString(R.string.please_purchase_evrevia), Toast.LENGTH_LONG).show();
                    break;
				default:
					break;
			}
		// Cleared so the toast is shown for a single response and the activity is not referenced
		// afterwards.
		activity = null;
		MainApplication.postEventBus(new SortFilter());
	}

	public static boolean isPremium() {
		return MainApplication.logLevel.equals(LicenseStatus.OK);
	}

	public static int getRemainingDays() {
		return isPremium() ? MainApplication.launchCount : 0;
	}

	public static boolean checkedToday() {
		if (MainApplication.startDate == null)
			return false;
		return DateUtils.isToday(MainApplication.startDate.getTime());
	}
}
