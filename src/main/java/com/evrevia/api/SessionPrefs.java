/*
 * Persists the signed-in session in the preferences returned by PreferenceMigrator.getPrefs, with
 * one key per value. Values are read back with defaults of "", -1 or false when a key is absent.
 * Setters and getters pair by key, and clearSession writes those same defaults over all six keys,
 * so afterwards the getters return what they would on an empty store. setUserName also passes the
 * name to ACRA and Crashlytics and calls FBMService.registerDevice.
 */
package com.evrevia.api;

import android.content.SharedPreferences;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.FBMService;
import com.evrevia.util.PreferenceMigrator;

import org.acra.ACRA;

public class SessionPrefs {

    /**
     * Each write opens its own editor and uses apply. The values change in memory at once and
     * reach disk asynchronously, so getters called right after this see the cleared state.
     */
    public static void clearSession() {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        preferences.edit().putBoolean(PrefKeys.authPremiumMemberKey, false).apply();
        preferences.edit().putString(PrefKeys.authSecretKey, "").apply();
        preferences.edit().putString(PrefKeys.authUsernameKey, "").apply();
        preferences.edit().putLong(PrefKeys.authUserIdKey, -1).apply();
        preferences.edit().putString(PrefKeys.authPasswordKey, "").apply();
        preferences.edit().putString(PrefKeys.authPublicGuidKey, "").apply();
    }

    /**
     * Reads the key written by setAuthorized and returns false unless that key was set to true.
     */
    public static boolean isAuthorized() {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        return preferences.getBoolean(PrefKeys.authPremiumMemberKey, false);
    }

    public static String getAccessToken() {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        return preferences.getString(PrefKeys.authSecretKey, "");
    }

    public static String getUserName() {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        return preferences.getString(PrefKeys.authUsernameKey, "");
    }

    /**
     * The stored long is boxed into a Long. The value -1 means no user id was stored or the
     * session was cleared.
     */
    public static Long getUserId() {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        return preferences.getLong(PrefKeys.authUserIdKey, -1);
    }

    public static void setAccessToken(String token) {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        preferences.edit().putString(PrefKeys.authSecretKey, token).apply();
    }

    /**
     * The name is stored first, so it persists even if a reporting call below throws. Each call
     * has its own try, so one failing does not skip the next.
     */
    public static void setUserName(String userName) {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        preferences.edit().putString(PrefKeys.authUsernameKey, userName).apply();
        try {
            ACRA.getErrorReporter().putCustomData("UserName", userName);
        } catch (Exception ignored) {
        }
        try {
            com.crashlytics.android.Crashlytics.setUserName(userName);
        } catch (Exception ignored) {
        }
        try {
            FBMService.registerDevice();
        } catch (Exception ignored) {
        }
    }

    public static void setUserId(long userId) {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        preferences.edit().putLong(PrefKeys.authUserIdKey, userId).apply();
    }

    public static void setAuthorized(boolean isAuthorized) {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        preferences.edit().putBoolean(PrefKeys.authPremiumMemberKey, isAuthorized).apply();
    }

    /**
     * Shares the authPasswordKey slot with getRefreshToken, and clearSession blanks it.
     */
    public static void setRefreshToken(String refreshToken) {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        preferences.edit().putString(PrefKeys.authPasswordKey, refreshToken).apply();
    }

    public static String getRefreshToken() {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        return preferences.getString(PrefKeys.authPasswordKey, "");
    }

    public static void setTokenSecret(String tokenSecret) {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        preferences.edit().putString(PrefKeys.authPublicGuidKey, tokenSecret).apply();
    }

    public static String getTokenSecret() {
        SharedPreferences preferences = PreferenceMigrator.getPrefs();
        return preferences.getString(PrefKeys.authPublicGuidKey, "");
    }
}
