/*
 * Extracts a zip archive into an output directory, looking for either an offline database named
 * sqlite.db3 or a cache GPX with an optional waypoints GPX. Entries are read in stream order. The
 * first sqlite.db3 ends the scan: it is renamed after its parent folder, kept inside the
 * directory, and patched by NocasePatcher. GPX entries are flattened to their base name. The
 * service then reports the GPX URIs, a success text or an error, and sends DONE only after a
 * database extraction.
 */
package com.evrevia.service;

import android.content.Intent;
import android.net.Uri;

import com.evrevia.R;
import com.evrevia.contentprovider.cache.NocasePatcher;
import com.evrevia.util.FileUtils;
import com.evrevia.util.UriUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class UnZIPService extends MessengerIntentService {

    public UnZIPService() {
        super("UnZIPService");
    }

    /**
     * Both paths are canonicalised and a trailing separator is appended, so a base of "/out" does
     * not accept "/out2/x". Example: name "../x.db3" under "/data/out" resolves to "/data/x.db3",
     * fails the prefix test and throws.
     */
    private static File resolveInside(String destPath, String name) throws IOException {
        String basePath = new File(destPath, "").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File file = new File(destPath, name);
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }

    /**
     * The archive stream yields only the current entry's bytes until the next getNextEntry, so
     * this copies exactly one entry. The output is closed in finally, while the archive stream
     * stays open for later entries.
     */
    private File extractEntry(ZipArchiveInputStream archiveInputStream, File file) throws IOException {
        // try to create the file here, creating parent path if necessary
        if (!file.getParentFile().exists()) {
            FileUtils.mkdirsOrThrow(file.getParentFile());
        }

        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            FileUtils.copyStream(archiveInputStream, outputStream);
        } finally {
            outputStream.close();
        }

        return file;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        // flags to decide on us what to do in the end
        // did we extract at least one gpx file or an offline db?
        boolean okToOpen = false;
        // did we extract sqlite.db3, an offline db?
        boolean offlineDb = false;

        try {
            Uri uri = (Uri) intent.getExtras().get("com.evrevia.extra.archive_uri");
            InputStream zipInputStream = UriUtils.openInputStream(uri);
            String destPath = intent.getStringExtra("com.evrevia.extra.output_dir");

            // open the zip archive
            ZipArchiveInputStream archiveInputStream = new ZipArchiveInputStream(new BufferedInputStream(zipInputStream), "cp437");
            ArchiveEntry entry;
            // Slot 0 holds the cache GPX and slot 1 the waypoints GPX. A later matching entry
            // replaces an earlier one, so the last match of each kind wins.
            File[] extractedFiles = new File[2];
            // look for the contents
            while ((entry = archiveInputStream.getNextEntry()) != null) {
                // Used only for the name tests below; the actual targets are built separately.
                File file = new File(destPath, entry.getName());

                // Progress is sent before the __MACOSX filter, so skipped entries are announced
                // too.
                reportProgress(getString(R.string.extracting_X, entry.getName()));

                // ignore Mac Os X additional files
                if (entry.getName().startsWith("__MACOSX")) {
                    continue;
                }

                // we need to handle two options of how the archive can look like
                if (file.getName().equalsIgnoreCase("sqlite.db3") && !file.isDirectory()) { // the offline database
                    // name the database after its parent folder inside the archive
                    String parentName = new File(entry.getName()).getParent();
                    File targetPath = resolveInside(destPath, parentName != null ? parentName + ".db3" : entry.getName());
                    extractEntry(archiveInputStream, targetPath);
                    NocasePatcher.disableNocaseIndex(targetPath);
                    offlineDb = true;
                    // Stops reading the archive; any GPX files already written stay on disk but
                    // are not reported.
                    break;
                } else if (file.getName().toLowerCase(Locale.US).endsWith(".gpx") &&
                        !file.getName().toLowerCase(Locale.US).endsWith("-wpts.gpx")) { // it's a cache gpx
                    // Taking only the base name means "a/b/x.gpx" is written to destPath/x.gpx, so
                    // no folder structure is created.
                    extractedFiles[0] = extractEntry(archiveInputStream, new File(destPath, new File(entry.getName()).getName()));
                } else if (file.getName().toLowerCase(Locale.US).endsWith("-wpts.gpx")) { // yes, a wpts gpx
                    extractedFiles[1] = extractEntry(archiveInputStream, new File(destPath, new File(entry.getName()).getName()));
                }
            }
            // check if we successfully extracted the file
            if (extractedFiles[0] != null && !offlineDb) {
                // okay, it's ok to open the file
                if (extractedFiles[1] == null) {
                    // The null second slot keeps the array length at two, which matches
                    // GPXParserService's check of uris.length == 2 && uris[1] != null.
                    reportFiles(new Uri[] {Uri.fromFile(extractedFiles[0]), null});
                } else {
                    reportFiles(new Uri[] {Uri.fromFile(extractedFiles[0]), Uri.fromFile(extractedFiles[1])});
                }
                okToOpen = true;
            } else {
                // okToOpen ends up true when a cache GPX was found without a database, or when a
                // database was extracted.
                okToOpen = offlineDb;
            }
            // we're done!
            if (okToOpen && offlineDb) {
                reportSuccess(getString(R.string.zip_extracted_ok_open_via_offline_db));
            } else if (okToOpen) {
                reportSuccess(getString(R.string.zip_extracted_ok));
            } else {
                reportError(new RuntimeException("Invalid content in zipfile!"));
            }

            zipInputStream.close();
            archiveInputStream.close();
        } catch (Exception e) {
            reportError(e);
        } finally {
            // The non-short-circuit & gives the same result here as &&. DONE is sent only after a
            // database extraction, not on the GPX path or on errors.
            if (okToOpen & offlineDb) {
                reportDone();
            }
            stopSelf();
        }
    }
}
