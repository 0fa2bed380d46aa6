/*
 * Checks the read and write calendar permissions in the same way as CameraStoragePermissions, to
 * which every single-permission check and table row is delegated. allGranted tells whether a
 * request is needed, getDeniedPermissions lists what to request, and isRationaleRequired tells
 * whether to explain first. All three walk requiredPermissions in its declared order.
 */
package com.evrevia.util;

import android.Manifest;
import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar permissions CalendarSelectorActivity needs to read the calendars and add an event
 * to one, checked like CameraStoragePermissions and ContactsPermissions check theirs.
 */
public class CalendarPermissions {
    public static String[] requiredPermissions = new String[] {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    private static boolean isPermissionGranted(String permission) {
        return CameraStoragePermissions.isPermissionGranted(permission);
    }

    private static boolean shouldShowRationale(Activity activity, String perm) {
        return CameraStoragePermissions.shouldShowRationale(activity, perm);
    }

    public static boolean allGranted() {
        for (String perm : requiredPermissions) {
            // Stops at the first missing permission.
            if (!isPermissionGranted(perm))
                return false;
        }
        return true;
    }

    public static String[] getDeniedPermissions() {
        List<String> denied = new ArrayList<String>();
        for (String perm : requiredPermissions) {
            if (!isPermissionGranted(perm))
                denied.add(perm);
        }
        // Keeps requiredPermissions' order; returns an empty array when everything is granted.
        return denied.toArray(new String[] {});
    }

    /**
     * True when the system would show a rationale for any permission not granted yet.
     */
    public static boolean isRationaleRequired(Activity activity) {
        for (String perm : requiredPermissions) {
            // Only permissions not yet granted are asked about, so with both granted this returns
            // false.
            if (!isPermissionGranted(perm) && shouldShowRationale(activity, perm))
                return true;
        }
        return false;
    }

    public static void printPermissionTable(Activity act) {
        // Writes a fixed-width table to standard output: header rules, one row per permission
        // drawn by CameraStoragePermissions.printPermissionRow, then a closing rule.
        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");
        System.out.println("| Permission Name                                    | Granted              | Denied               | Show Rationale       | Permanently Denied   |");
        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");

        for (String perm : requiredPermissions) {
            CameraStoragePermissions.printPermissionRow(act, perm);
        }

        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");
    }
}
