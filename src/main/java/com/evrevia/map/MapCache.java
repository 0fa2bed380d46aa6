/*
 * Keeps a catalogue of downloadable maps grouped by category, parsed from an XML list fetched from
 * a source URL stored in preferences. The constructor first tries the copy saved in the app cache
 * directory, and downloads only when forced or when that copy cannot be parsed. download writes a
 * fresh copy to the same file and parses it. Both paths share parse, which rebuilds the categories
 * map in place. A failed download leaves categories null for getCategories callers. Calls belong
 * on a worker thread because they do file and network I/O.
 */
package com.evrevia.map;

import android.support.annotation.WorkerThread;

import com.evrevia.MainApplication;
import com.evrevia.ResourceHelper;
import com.evrevia.gpx.CountingInputStream;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.TraceLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MapCache {
	/**
	 * Maps each category name to its maps, sorted by category name because it is a TreeMap; maps
	 * within one category keep document order.
	 */
	private SortedMap<String, Vector<MapEntry>> categories = new TreeMap<String, Vector<MapEntry>>();
	
	/**
	 * A lastmodified attribute is tried against these formats in the order dmy, iso, long.
	 */
	private static final DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat dmyFormat = new SimpleDateFormat("dd-MMM-yyyy");
	private static final DateFormat longFormat = new SimpleDateFormat(
			"MMMM dd, yyyy");

	public SortedMap<String, Vector<MapEntry>> getCategories() {
		return categories;
	}

	@WorkerThread
	public MapCache(boolean forceReload) {
		// With forceReload true the cache is never read; otherwise a missing or unparsable cache
		// file falls through to a download.
		if (forceReload || !loadFromCache()) {
			download();
		}
	}

	@WorkerThread
	public void download() {
		try {
			// Uses the same preference key and default as getCacheFile, so the downloaded file and
			// the cache file always belong to one source URL.
			String url = PreferenceMigrator
					.getPrefs()
					.getString(
							ResourceHelper.PrefKeys.osmSourcePref,
							"http://maps.example/app/maps.php?cache=true");
			// The request is handed the cache file, and parse then reads that same file, so the
			// fetched list is also what later loadFromCache calls read.
			new HttpRequest().setUrl(url).newFileRequest(getCacheFile())
					.disableCache();
			parse(new FileInputStream(getCacheFile()));
		} catch (Exception e) {
			// Any failure, network or parse, sets categories to null rather than leaving a partly
			// filled map.
			categories = null;
		}

	}

	private void parse(InputStream is)
			throws XmlPullParserException, NullPointerException, IOException {
		// Clears in place so that a reparse replaces, rather than merges with, earlier results.
		categories.clear();
		String currentCategory = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser xpp = factory.newPullParser();
		CountingInputStream cis = new CountingInputStream(is);
		xpp.setInput(cis, null);

		int eventType = xpp.getEventType();

		MapEntry currentMap = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (xpp.getName().equals("maps")) {
				} else if (xpp.getName().equals("category")) {
					// The category name is the first attribute; repeated category elements with
					// the same name share one list.
					currentCategory = xpp.getAttributeValue(0);
					if (categories.get(currentCategory) == null) {
						categories.put(currentCategory, new Vector<MapEntry>());
					}
				} else if (xpp.getName().equals("map")) {
					currentMap = new MapEntry();
					// The map is attached to the last category seen; a map element before any
					// category looks up a null key, which TreeMap rejects with
					// NullPointerException.
					categories.get(currentCategory).add(currentMap);
				} else if (xpp.getName().equals("url")) {
					currentMap.url = xpp.nextText();
				} else if (xpp.getName().equals("name")) {
					currentMap.name = xpp.nextText();
				} else if (xpp.getName().equals("size")) {
					// Sizes use binary multiples, so 1.5M becomes 1.5 × 1024 × 1024 = 1572864
					// bytes. Only the unsuffixed branch falls back to 0 on a bad number; a bad
					// number before k, m or g throws out of parse.
					String value = xpp.nextText().toLowerCase(Locale.US);
					if (value.endsWith("k")) {
						currentMap.size = (long) (Float.parseFloat(value
								.substring(0, value.length() - 1)) * 1024);
					} else if (value.endsWith("m")) {
						currentMap.size = (long) (Float.parseFloat(value
								.substring(0, value.length() - 1)) * 1024 * 1024);
					} else if (value.endsWith("g")) {
						currentMap.size = (long) (Float.parseFloat(value
								.substring(0, value.length() - 1)) * 1024 * 1024 * 1024);
					} else {
						try {
							currentMap.size = (long) Float.parseFloat(value);
						} catch (Exception e) {
							currentMap.size = 0L;
						}
					}
				} else if (xpp.getName().equals("duration") ) {

				} else if (xpp.getName().equals("lastmodified") ) {
					// Falls back to the current time when none of the three formats can parse the
					// attribute.
					Calendar c = Calendar.getInstance();
					String value = xpp.getAttributeValue(0);
					try {
						c.setTime(dmyFormat.parse(value));
					} catch (Exception e) {
						try {
							c.setTime(isoFormat.parse(value));
						} catch (Exception e2) {
							try {
								c.setTime(longFormat.parse(value));
							} catch (Exception e3) {
								c.setTime(new Date());
							}
						}
					}
					currentMap.lastModified = c;
				} else {
					TraceLog.logVerbose("Unknown Start tag " + xpp.getName());
				}
			}
			// For leaf elements nextText has already consumed the text and the end tag, so next
			// moves on to the following element.
			eventType = xpp.next();
		}
	}

	/**
	 * Returns false for any exception, including a missing cache file, which makes the constructor
	 * download.
	 */
	private boolean loadFromCache() {
		try {
			parse(new FileInputStream(getCacheFile()));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private File getCacheFile() {
		String url = PreferenceMigrator
				.getPrefs()
				.getString(
						ResourceHelper.PrefKeys.osmSourcePref,
						"http://maps.example/app/maps.php?cache=true");
		// The file name is the hex MD5 of the source URL, so changing the preference switches
		// files; BigInteger drops leading zeros, so the name can be shorter than 32 hex digits.
		File cacheFile = new File(MainApplication.getAppContext()
				.getCacheDir(), md5(url) + ".xml");
		return cacheFile;
	}

	private static String md5(String input) {
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input.getBytes(), 0, input.length());
			return new BigInteger(1, messageDigest.digest()).toString(16);
		} catch (Exception e) {
			TraceLog.logException(e);
			return "";
		}
	}

}
