/*
 * Checks the runtime permissions listed in requiredPermissions (external storage write, fine
 * location and camera) against the application context, and reports on them. The stream methods
 * pass each name to small package-private adapter classes in this package, and those adapters call
 * back into the static helpers here, so the helpers must stay static and package-visible.
 * allGranted and getDeniedPermissions need no activity. isRationaleRequired and the table printer
 * need an Activity because rationale state is asked of it. Every call checks the current state and
 * caches nothing.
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

public class CameraStoragePermissions {
    /**
     * This array is public and non-final, so every method reads whatever array the field holds at
     * call time, including the length that allGranted compares against.
     */
    public static String[] requiredPermissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA
    };

    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(MainApplication.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if the permission is granted or if the name is READ_CALENDAR in any letter
     * case; for the three entries above, only the first test can hold.
     */
    public static boolean isGrantedOrReadCalendar(String perm) {
        return isPermissionGranted(perm) || perm.equalsIgnoreCase(Manifest.permission.READ_CALENDAR);
    }

    public static boolean shouldShowRationale(Activity activity, String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    /**
     * Maps each name to a Boolean, sums the trues as 1s and compares the sum with the array
     * length. For example, two of three granted gives 2, not 3, so the result is false; an empty
     * array gives 0 equals 0, which is true.
     */
    public static boolean allGranted() {
        return Stream.of(requiredPermissions)
            .map(GrantedMapper.INSTANCE)
            .collect(Collectors.summingInt(BooleanToIntMapper.INSTANCE))
            .equals(requiredPermissions.length);
    }

    final static Boolean isGrantedBoxed(String perm) {
        return isGrantedOrReadCalendar(perm);
    }

    final static int booleanToInt(Boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Unlike allGranted, this filter has no READ_CALENDAR exception, and the result keeps the
     * order of requiredPermissions.
     */
    public static String[] getDeniedPermissions() {
        List<String> denied = (List<String>) Stream.of(requiredPermissions)
            .filter(NotGrantedPredicate.INSTANCE)
            .collect(Collectors.<String>toList());

        return denied.toArray(new String[] {});
    }

    final static boolean isNotGranted(String perm) {
        return !isPermissionGranted(perm);
    }

    /**
     * Counts the not-granted names for which the activity says a rationale should be shown, and
     * returns true on any count above zero; granted names are never queried.
     */
    public static boolean isRationaleRequired(Activity activity) {
        return ((Integer) Stream.of(requiredPermissions)
            .filter(NotGrantedRawPredicate.INSTANCE)
            .map(new RationaleMapper(activity))
            .collect(Collectors.summingInt(RationaleBooleanToIntMapper.INSTANCE))) > 0;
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

    public static void printPermissionTable(Activity act) {
        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");
        System.out.println("| Permission Name                                    | Granted              | Denied               | Show Rationale       | Permanently Denied   |");
        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");

        Stream.of(requiredPermissions)
            .forEach(new PermissionRowPrinter(act));

        System.out.println("|----------------------------------------------------|----------------------|----------------------|----------------------|----------------------|");
    }

    /**
     * The row reports "permanently denied" when the permission is not granted and no rationale is
     * shown; the rationale is queried twice per row, whatever the outcome.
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
