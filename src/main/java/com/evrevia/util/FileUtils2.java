package com.evrevia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

public class FileUtils2 {
	public static String getFileExtension(String path) {
		if (path == null) {
			throw new NullPointerException();
		}

		int lastIndexOf = path.lastIndexOf('.');
		// The extension is everything after the last '.', with no dot: "a.tar.gz" gives "gz", and
		// "README" gives "".
		return lastIndexOf == -1 ? "" : path.substring(lastIndexOf + 1);
	}

	public static void writeBytes(byte[] data, File file) throws IOException {
		IoUtils.writeFully(data, new FileOutputStream(file));
	}

	public static String readFileToString(File file) throws IOException {
		// Bytes are decoded with the platform default charset.
		return new String(IoUtils.readAllBytes(new FileInputStream(file)));
	}

	public static void copyStreamToFile(InputStream in, File file)
			throws IOException {
		IoUtils.copyStream(in, new FileOutputStream(file));
	}

	public static void mkParentDirs(File f) throws IOException {
		// Canonicalising first gives a relative name such as "x.txt" a real parent directory.
		File canParentDir = f.getCanonicalFile().getParentFile();
		if (canParentDir == null) {
			return; // probably a root directory
		}
		canParentDir.mkdirs();
		// mkdirs() returns false when the directories already exist, so success is judged by
		// isDirectory() instead.
		if (!canParentDir.isDirectory()) {
			throw new IOException("Unable to create parent directories of "
					+ f);
		}
	}

	public static void move(File from, File to) throws IOException {
		if (to == null) {
			throw new NullPointerException();
		} else if (from.equals(to)) {
			throw new InvalidParameterException();
		}

		// renameTo can fail, for example across file systems, so the fallback is copy then delete.
		// If the source cannot be deleted, the copy is removed so the file does not exist twice,
		// and an exception is still thrown.
		if (!from.renameTo(to)) {
			copyFile(from, to);
			if (!from.delete()) {
				if (!to.delete()) {
					throw new IOException("Unable to delete " + to);
				}
				throw new IOException("Unable to delete " + from);
			}
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		if (src.equals(dst)) {
			throw new InvalidParameterException();
		}
		copyStreamToFile(new FileInputStream(src), dst);
	}
}
