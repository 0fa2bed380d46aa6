/*
 * Finds candidate directories for app data and tests whether they are writable. getStorageDirs
 * builds an ordered list with an EvreVia folder at the root of each storage volume first and the
 * app-specific files directories after. Each root is found by cutting the
 * /Android/data/<package>/files suffix off the platform's external files path. Platforms older
 * than KitKat read extra volumes from the SECONDARY_STORAGE environment variable instead, and
 * isWritableDir can then probe any candidate.
 */
package com.evrevia.util;

import android.os.Build;
import android.os.StatFs;

import com.evrevia.MainApplication;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class StorageUtils {
    public static boolean isInPackageDir(File f) {
        // This is a plain substring test, so any path that contains the package name anywhere
        // counts as a match.
        return f.getAbsolutePath().contains(MainApplication.getAppContext().getPackageName());
    }

    public static boolean isWritableDir(File dirPath) {
        // Creates the directory first if needed, and reports false when that fails.
        if (!dirPath.exists() && !dirPath.mkdirs())
            return false;
        File testFile = new File(dirPath, "test_file_to_delete");
        // If a probe file is left over from earlier, the directory counts as writable only when
        // that file can be deleted.
        if (testFile.exists())
            return testFile.delete();
        boolean created;
        try {
            created = testFile.createNewFile();
        } catch (IOException e) {
            return false;
        }
        // The probe must be both created and removed, so a passing check leaves no file behind.
        return created && testFile.delete();
    }

    /**
     * Returns candidates in preference order: the "EvreVia" folder on every volume first, then the
     * app-specific files dirs. Null entries for unmounted volumes are skipped.
     */
    public static File[] getStorageDirs() {
        final String androidFilesSubdir = "/Android/data/" + MainApplication.getAppContext().getPackageName() + "/files";

        final List<File> result = new LinkedList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File extFilesDir : MainApplication.getAppContext().getExternalFilesDirs(null)) {
                if (extFilesDir != null) {
                    // For example, /storage/emulated/0/Android/data/<package>/files yields the
                    // root /storage/emulated/0 and the candidate /storage/emulated/0/EvreVia.
                    File preKitkatPath = new File(extFilesDir.getAbsolutePath().substring(0, extFilesDir.getAbsolutePath().indexOf(androidFilesSubdir)));
                    result.add(new File(preKitkatPath, "EvreVia"));
                }
            }
            for (File extFilesDir : MainApplication.getAppContext().getExternalFilesDirs(null)) {
                if (extFilesDir != null)
                    result.add(extFilesDir);
            }
        } else {
            File externalDir = MainApplication.getAppContext().getExternalFilesDir(null);
            // Storage roots are derived from the external files dir and SECONDARY_STORAGE
            if (externalDir != null)
                result.add(new File(new File(externalDir.getAbsolutePath().substring(0, externalDir.getAbsolutePath().indexOf(androidFilesSubdir))), "EvreVia"));
            try {
                String secondaryStorage = System.getenv("SECONDARY_STORAGE");
                if (secondaryStorage != null) {
                    // Entries are split on the path separator, and each is kept only if StatFs
                    // reports free space; a StatFs error ends the whole loop without adding the
                    // entries after it.
                    for (String storage : secondaryStorage.split(File.pathSeparator)) {
                        File storageDir = new File(storage);
                        StatFs stat = new StatFs(storageDir.getAbsolutePath());
                        long available =
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                        (stat.getBlockSizeLong() * stat.getAvailableBlocksLong()) :
                                        (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
                        if (available != 0)
                            result.add(new File(storage, "EvreVia"));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The second pass adds the app-specific dirs after all EvreVia folders, the same order
            // as the KitKat branch.
            if (externalDir != null)
                result.add(externalDir);
            try {
                String secondaryStorage = System.getenv("SECONDARY_STORAGE");
                if (secondaryStorage != null) {
                    for (String storage : secondaryStorage.split(File.pathSeparator)) {
                        File storageDir = new File(storage);
                        StatFs stat = new StatFs(storageDir.getAbsolutePath());
                        long available =
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                        (stat.getBlockSizeLong() * stat.getAvailableBlocksLong()) :
                                        (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
                        if (available != 0)
                            result.add(new File(storage, androidFilesSubdir));
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The list is also printed to standard output.
        System.out.println(result);
        return result.toArray(new File[result.size()]);
    }
}
