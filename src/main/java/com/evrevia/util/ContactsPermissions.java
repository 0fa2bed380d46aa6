/*
 * Applies the same permission checks as the camera and storage set to a list that holds only
 * READ_CONTACTS, asking the application context each time. The stream methods hand each name to
 * package-private adapters that call back into the static helpers here. isRationaleRequired sums
 * the rationale flags with BooleanHasher.INSTANCE, and printPermissionTable passes each name to a
 * UrlLauncher built from the activity. Nothing is cached between calls.
 */
package com.evrevia.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.evrevia.MainApplication;

import java.util.List;

public class ContactsPermissions {
    /**
     * With this single entry, allGranted reduces to whether READ_CONTACTS is granted, that is, a
     * sum of 1 against a length of 1.
     */
    public static String[] requiredPermissions = new String[] {
            Manifest.permission.READ_CONTACTS
    };

    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(MainApplication.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * READ_CALENDAR counts as granted here whatever its real state; it is not in the list above,
     * so for that list only the first test matters.
     */
    public static boolean isGrantedOrReadCalendar(String perm) {
        return isPermissionGranted(perm) || perm.equalsIgnoreCase(Manifest.permission.READ_CALENDAR);
    }

    public static boolean shouldShowRationale(Activity activity, String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    /**
     * Maps each name to a Boolean and compares the summed trues with the list length; an empty
     * list would give 0 equals 0, which is true.
     */
    public static boolean allGranted() {
        return Stream.of(requiredPermissions)
                .map(ContactsGrantedMapper.INSTANCE)
                .collect(Collectors.summingInt(ContactsBooleanToIntMapper.INSTANCE))
                .equals(requiredPermissions.length);
    }

    final static Boolean isGrantedBoxed(String perm) {
        return isGrantedOrReadCalendar(perm);
    }

    final static int booleanToInt(Boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Filters with isNotGranted, which has no READ_CALENDAR exception, so it returns an empty
     * array exactly when READ_CONTACTS is granted.
     */
    public static String[] getDeniedPermissions() {
        List<String> denied = (List<String>) Stream.of(requiredPermissions)
                .filter(ContactsNotGrantedPredicate.INSTANCE)
                .collect(Collectors.<String>toList());

        return denied.toArray(new String[] {});
    }

    final static boolean isNotGranted(String perm) {
        return !isPermissionGranted(perm);
    }

    /**
     * Only not-granted names reach the rationale query; their Booleans are summed through
     * BooleanHasher.INSTANCE, and any total above zero gives true.
     */
    public static boolean isRationaleRequired(Activity activity) {
        return ((Integer) Stream.of(requiredPermissions)
                .filter(ContactsNotGrantedRawPredicate.INSTANCE)
                .map(new ContactsRationaleMapper(activity))
                .collect(Collectors.summingInt(BooleanHasher.INSTANCE))) > 0;
    }

    final static boolean isDenied(String perm) {
        return !isPermissionGranted(perm);
    }

    final static Boolean shouldShowRationaleBoxed(Activity activity, String perm) {
        return shouldShowRationale(activity, perm);
    }

    final static int booleanToIntValue(Boolean bool) {
        return bool ? 1 : 0;
    }

    /**
     * Between the header and the closing rule, each name goes to a UrlLauncher created with the
     * activity; this method does not call printPermissionRow itself.
     */
    public static void printPermissionTable(Activity act) {
        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");
        System.out.println("| Permission Name                                    | Granted              | Denied               | Show Rationale       | Permanently Denied   |");
        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");

        Stream.of(requiredPermissions)
                .forEach(new UrlLauncher(act));

        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");
    }

    /**
     * The row layout matches the header, with the name padded to 50 and four booleans padded to
     * 20; "permanently denied" means not granted and no rationale, and both sides are evaluated.
     */
    final static void printPermissionRow(Activity act, String perm) {
        System.out.println(String.format("| %-50s | %-20b | %-20b | %-20b | %-20b |",
                perm, // name
                isPermissionGranted(perm), // isGranted
                !isPermissionGranted(perm), // isDenied
                shouldShowRationale(act, perm), // showRationale
                !isPermissionGranted(perm) & !shouldShowRationale(act, perm) // permanently denied
        ));
    }
}
