/*
 * Provides static file and stream helpers: a human-readable size format, byte copying, directory
 * creation, recursive walks, and moving, copying, reading and writing whole files. Several helpers
 * open a stream and pass it to IoUtils. No state is kept.
 */
package com.evrevia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Locale;
import java.util.Vector;

public class FileUtils {
	public static String formatSize(long size) {
	    if(size < 1024) return size + " B";
	    // exp is the largest power of 1024 not above size, and it picks the prefix by index. For
	    // example, 1536 gives exp 1 and "1.5 kB", and 1048576 gives "1.0 MB"; Locale.US keeps a
	    // dot as the decimal mark.
	    int exp = (int) (Math.log(size) / Math.log(1024));
	    String pre = "" + "kMGTPE".charAt(exp - 1);
	    return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, exp), pre);
	}

	/**
	 * Copies in chunks of up to 4096 bytes until read returns -1, and returns the total bytes
	 * written; neither stream is closed here.
	 */
	public static long copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		long write = 0;
		
		while (true) {
			final int read = input.read(buffer);
			if (-1 == read)	
				break;

			output.write(buffer, 0, read);
			write += read;
		}
		
		return write;
	}
	
	public static void mkdirsOrThrow(File f) {
		// mkdirs also returns false when the directory already exists, so this method throws in
		// that case too.
		if (!f.mkdirs()) {
			throw new RuntimeException("Can not create dir " + f);
		}
	}
		
	/**
	 * Walks srcDir depth first and adds a source and destination pair for each plain file,
	 * building the destination from the same child names under dstDir. Directories add no pair,
	 * and files whose absolute path starts with excludeDir's path are skipped.
	 */
	public static void collectFiles(File srcDir, File dstDir, File excludeDir, Vector<File[]> results) {
		if (srcDir.isDirectory()) {
			String[] childs = srcDir.list();

			for (String child : childs) {
				collectFiles(new File(srcDir, child), new File(dstDir, child), excludeDir, results);
			}
		} else {
			if (excludeDir != null && srcDir.getAbsolutePath().startsWith(excludeDir.getAbsolutePath())) {
				return;
			}
			
			results.add(new File[] {srcDir, dstDir});
		}
	}
	
	/**
	 * Recurses into child directories only, then returns the result of deleting path itself.
	 */
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files != null) {
				for(int i=0; i<files.length; i++) {
					if(files[i].isDirectory()) {
						deleteDirectory(files[i]);
					}
				}
			}
		}
	
		return path.delete();
	}
	
	public static String getFileExtension(String path) {
		if (path == null) {
			throw new NullPointerException();
		}

		int lastIndexOf = path.lastIndexOf('.');
		// Returns the text after the last dot, so "a.tar.gz" gives "gz"; a path with no dot gives
		// "".
		return lastIndexOf == -1 ? "" : path.substring(lastIndexOf + 1);
	}

	public static void writeBytes(byte[] data, File file) throws IOException {
		IoUtils.writeFully(data, new FileOutputStream(file));
	}

	public static String readFileToString(File file) throws IOException {
		// new String without a charset decodes the bytes with the platform default charset.
		return new String(IoUtils.readAllBytes(new FileInputStream(file)));
	}

	public static void copyStreamToFile(InputStream in, File file)
			throws IOException {
		IoUtils.copyStream(in, new FileOutputStream(file));
	}

	public static void mkParentDirs(File f) throws IOException {
		File canParentDir = f.getCanonicalFile().getParentFile();
		if (canParentDir == null) {
			return; // probably a root directory
		}
		// The result of mkdirs is ignored; the isDirectory check accepts both a newly created
		// parent and one that already existed.
		canParentDir.mkdirs();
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

		// Tries a rename first. If that fails, it copies and then deletes the source. If the
		// source can't be deleted, it removes the copy and throws naming the source, or throws
		// naming the copy if removing the copy fails too.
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
