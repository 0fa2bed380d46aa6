/*
 * Decides when to show the rate dialog from the launch count, install time and remind time kept in
 * RatePrefs. getInstance creates one shared instance, the chained setters configure it, and
 * countLaunch is called on each launch. showIfNeeded reads the static instance, so getInstance
 * must run before it. The dialog appears only when prompting is still on and every threshold is
 * met, or when forceShow is set.
 */
package com.evrevia.rating;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Date;

public class RateManager {
    private static RateManager instance;

    private int minDaysSinceInstall = 10;
    private int minLaunches = 10;
    private int minDaysSincePrompt = 1;
    private int lastPromptDays = -1;
    private View customView;
    private OnRateListener listener;
    private boolean showCancel = true;
    private Context context;
    private boolean forceShow = false;

    private RateManager(Context context) {
        // Holding the application context keeps the shared instance from keeping an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static RateManager getInstance(Context context) {
        // Only the first call creates the instance, and any context passed on later calls is
        // ignored.
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }

        return instance;
    }

    public RateManager setMinLaunches(int minLaunches) {
        this.minLaunches = minLaunches;
        return this;
    }

    public RateManager setMinDaysSinceInstall(int minDaysSinceInstall) {
        this.minDaysSinceInstall = minDaysSinceInstall;
        return this;
    }

    public RateManager setMinDaysSincePrompt(int minDaysSincePrompt) {
        this.minDaysSincePrompt = minDaysSincePrompt;
        return this;
    }

    public RateManager setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public void countLaunch() {
        // The install date is stamped only on the first counted launch, and minDaysSinceInstall is
        // measured from it.
        if (RatePrefs.isFirstLaunch(context)){
            RatePrefs.setInstallDate(context);
        }

        RatePrefs.setLaunchTimes(context, RatePrefs.getLaunchTimes(context) + 1);
    }

    public static boolean showIfNeeded(Activity activity) {
        boolean shouldShow = instance.forceShow || instance.shouldPrompt();
        if (shouldShow) {
            instance.showRateDialog(activity);
        }
        return shouldShow;
    }

    public void showRateDialog(final Activity activity) {
        RateDialogFactory.buildDialog(activity, showCancel, listener, customView).show();
    }

    public boolean shouldPrompt() {
        return RatePrefs.isShowDialogEnabled(context) &&
                hasEnoughLaunches() &&
                installDelayPassed() &&
                promptDelayPassed();
    }

    private boolean hasEnoughLaunches() {
        return RatePrefs.getLaunchTimes(context) >= minLaunches;
    }

    private boolean installDelayPassed() {
        return isDaysElapsed(RatePrefs.getInstallDate(context), minDaysSinceInstall);
    }

    private boolean promptDelayPassed() {
        return isDaysElapsed(RatePrefs.getRemindDate(context), minDaysSincePrompt);
    }

    // True if at least the given number of days have passed since the timestamp
    private boolean isDaysElapsed(long lhs, int rhs) {
        // With rhs 10 the threshold is 10 × 86,400,000 = 864,000,000 ms. The 24L makes the product
        // a long, so large day counts do not overflow int.
        return new Date().getTime() - lhs >= rhs * 24L * 60 * 60 * 1000;
    }
}
