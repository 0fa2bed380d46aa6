/*
 * Maps cache names to directories under StorageDirs and turns string keys into MD5-based file
 * names, spreading the files over subdirectories named by the first two hex digits of the hash.
 */
package com.evrevia.util;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class CacheDirs {

	public static File getMapsCacheDir() {
		return StorageDirs.getSubDirectory("datacache/maps");
	}
	public static File getPicassoCacheDir() {
		return StorageDirs.getSubDirectory("datacache/picasso");
	}
	public static File getImageCacheFile(String url) {
		return cacheFileIn(StorageDirs.getSubDirectory("datacache/images"), url);
	}

	private static String md5Hex(String str) {
		String hashedString;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			// Signum 1 reads the digest as a positive number, and toString(16) drops leading
			// zeros, so the result can be shorter than 32 hex digits.
			hashedString = new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {
			TraceLog.logException(e);
			hashedString = "";
		}
		return hashedString;
	}

	public static String hashKey(String str) {
		return md5Hex(str);
	}
	private static File cacheFileIn(File baseDir, String key) {
		String fileName = md5Hex(key);
		String dirName = fileName.substring(0, 2);
		File dir = new File(baseDir, dirName);
		if (!dir.exists()) dir.mkdirs();
		return new File(dir, fileName);
	}
}
