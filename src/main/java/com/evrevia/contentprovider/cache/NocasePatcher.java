package com.evrevia.contentprovider.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NocasePatcher {

	public static boolean disableNocaseIndex(File cacheDatabase) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(
				cacheDatabase, "rw");
		boolean modified = false;
		
		// The search covers only the first 64 * 1024 = 65536 bytes and stops after the first
		// patched marker.
		while (!modified && raf.getFilePointer() < 64 * 1024) {
			// Advance to the first character of the marker
			int ch;
			while ((ch = raf.read()) != "gsaknocase".charAt(0) && ch != -1 && raf.getFilePointer() < 64 * 1024);
			if (ch == -1) {
				break; // end of file
			}

			// Remember position...
			long mark = raf.getFilePointer();

			// ...read the rest of the string...
			byte[] b = new byte["gsaknocase".length() - 1];
			raf.read(b);
			
			// ... and check what we got
			if ("gsaknocase".substring(1).equals(new String(b))) {
				// mark sits one byte past the marker's first character. Four spaces replace its
				// first four bytes without changing the file length.
				raf.seek(mark - 1);
				raf.write("    ".getBytes());
				modified = true;
			} else {
				// On a mismatch the search resumes right after the candidate byte, so an
				// overlapping match is still found.
				raf.seek(mark); // restore pos
			}
		}
		raf.close();
		return modified;
	}
}
