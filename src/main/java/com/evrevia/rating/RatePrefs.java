/*
 * Static helpers over one private preferences file that the rate prompt reads and writes. Each
 * call opens the file by name and writes with apply, so the next get sees a new value at once
 * while the disk write happens later. Dates are milliseconds since the epoch, taken from new
 * Date().
 */
package com.evrevia.rating;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The rate prompt's own preferences: install date, launch count, last reminder and whether the
 * prompt may still be shown. A date that was never stored reads as 0.
 */
final class RatePrefs {
    private static final String PREFS_NAME = "com.evrevia.rating";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_SHOW_DIALOG = "show_dialog";

    private RatePrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until the install date has been stored.
     */
    static boolean isFirstLaunch(Context context) {
        // Until setInstallDate has been called, every call reports a first launch.
        return getInstallDate(context) == 0;
    }

    static void setInstallDate(Context context) {
        prefs(context).edit().putLong(KEY_INSTALL_DATE, new Date().getTime()).apply();
    }

    static long getInstallDate(Context context) {
        return prefs(context).getLong(KEY_INSTALL_DATE, 0);
    }

    static void setLaunchTimes(Context context, int launchTimes) {
        prefs(context).edit().putInt(KEY_LAUNCH_TIMES, launchTimes).apply();
    }

    static int getLaunchTimes(Context context) {
        // Starts at 0; nothing here counts launches, callers store the new count themselves.
        return prefs(context).getInt(KEY_LAUNCH_TIMES, 0);
    }

    /**
     * Stores now as the time of the last reminder.
     */
    static void setRemindDate(Context context) {
        prefs(context).edit().putLong(KEY_REMIND_DATE, new Date().getTime()).apply();
    }

    static long getRemindDate(Context context) {
        return prefs(context).getLong(KEY_REMIND_DATE, 0);
    }

    static void setShowDialogEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SHOW_DIALOG, enabled).apply();
    }

    static boolean isShowDialogEnabled(Context context) {
        // Defaults to true, so the prompt is allowed until false has been stored.
        return prefs(context).getBoolean(KEY_SHOW_DIALOG, true);
    }
}
