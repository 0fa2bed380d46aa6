/*
 * Resolves the app's storage folders on external storage from preferences and creates them on
 * demand. getStorageRoot chooses the root on every call and falls back to a fixed folder when the
 * chosen one can't be both read and written. The sub-directory getters build on that root, while
 * the cache directory comes from the app context. Nothing is cached, so a preference change takes
 * effect at the next call.
 */
package com.evrevia.util;

import android.content.SharedPreferences;
import android.os.Environment;

import com.evrevia.MainApplication;
import com.evrevia.ResourceHelper;

import java.io.File;

public class StorageDirs {
	/**
	 * The result of mkdirs is ignored, so the File is returned even if creation failed.
	 */
	public static File getSubDirectory(String subDir) {
		File dir = new File(getStorageRoot(), subDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public static File getMapsDirectory() {
		SharedPreferences prefs = PreferenceMigrator.getPrefs();
		// The default argument is evaluated first, so the "maps" sub-directory under the root is
		// created even when a folder preference is set.
		String path = prefs.getString(ResourceHelper.PrefKeys.offlineMapFolderRootPref, getSubDirectory("maps").getAbsolutePath());
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}		
		return dir;
	}
	
	public static File getThemesDirectory() {
		return getSubDirectory("themes");
	}
	
	public static File getDatabasesDirectory() {
		return getSubDirectory("databases");
	}
	
	public static File getTempDirectory() {
		return getSubDirectory("temp");
	}
	
	public static File getCacheDirectory() {
		return MainApplication.getAppContext().getCacheDir();
	}

	
	/**
	 * Without rootFolderSetPref the legacy layout applies, where a ".evrevia" folder sits inside
	 * the chosen root; otherwise the chosen folder is used as it is.
	 */
	public static String getStorageRoot() {
		SharedPreferences prefs = PreferenceMigrator.getPrefs();
		if (!prefs.getBoolean(ResourceHelper.PrefKeys.rootFolderSetPref, false)) {
			return getLegacyStorageRoot();
		} else {
			// When rootFolderPref is unset, the default is the external storage root itself.
			File dir = new File(prefs.getString(ResourceHelper.PrefKeys.rootFolderPref, Environment.getExternalStorageDirectory().getAbsolutePath()));
			
			boolean cantWriteToSelectedDirectory = false;
			try {
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A folder that still doesn't exist after mkdirs fails this check, because canRead
				// returns false, and that triggers the fallback.
				cantWriteToSelectedDirectory = !(dir.canRead() && dir.canWrite());
			} catch (Exception e) {
				cantWriteToSelectedDirectory = true;
			}
			
			if (cantWriteToSelectedDirectory) {
				// The fallback is an "EvreVia" folder under external storage, and it is returned
				// without being checked in turn.
				dir = new File(Environment.getExternalStorageDirectory(), "EvreVia");
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			
			return dir.getAbsolutePath();
		}
	}
	
	@Deprecated
	private static String getLegacyStorageRoot() {
		SharedPreferences prefs = PreferenceMigrator.getPrefs();
		File dir = new File(prefs.getString(ResourceHelper.PrefKeys.rootFolderPref, Environment.getExternalStorageDirectory().getAbsolutePath()), ".evrevia");
		
		boolean cantWriteToSelectedDirectory = false;
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			cantWriteToSelectedDirectory = !(dir.canRead() && dir.canWrite());
		} catch (Exception e) {
			cantWriteToSelectedDirectory = true;
		}
		
		if (cantWriteToSelectedDirectory) {
			// In the legacy layout, the fallback is ".evrevia" directly under external storage.
			dir = new File(Environment.getExternalStorageDirectory(), ".evrevia");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		
		return dir.getAbsolutePath();
	}

	public static File getTempFile(String name) {
		return new File(getTempDirectory(), name);
	}
	
	public static File getCacheFile(String name) {
		return new File(getCacheDirectory(), name);
	}
	
	public static void deleteRecursively(File file) {
		// Don't cause exceptions
		try {
			// Children are deleted first so the directory is empty when its own delete runs.
			if (file.isDirectory() && file.listFiles() != null) {
	            for (File child : file.listFiles()) {
	                deleteRecursively(child);
	            }
	        }
	    	if (!file.delete()) {
	    		// Anything that refuses deletion is scheduled for deletion at JVM exit, and
	    		// exceptions are swallowed.
	    		file.deleteOnExit();
	    	}
		} catch (Exception e) {}
    }
}
