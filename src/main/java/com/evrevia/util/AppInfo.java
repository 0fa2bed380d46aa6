/*
 * Reads facts about the app's own package through the application context held by MainApplication:
 * whether the build is flagged debuggable, its version code and its version name. Each method
 * returns a fixed fallback instead of throwing.
 */
package com.evrevia.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrevia.MainApplication;

public class AppInfo {

    /** Whether the app is debuggable. */
    public static boolean isDebuggable() {
        try {
            // Looks up the app's own package with no extra flags, since only the applicationInfo
            // flag bits are needed.
            int flags = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0).applicationInfo.flags;
            return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode() {
        try {
            PackageInfo info = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // Any failure, not only a missing package, gives -1; the version name falls back to an
            // empty string the same way.
            return -1;
        }
    }

    public static String getVersionName() {
        try {
            PackageInfo info = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
