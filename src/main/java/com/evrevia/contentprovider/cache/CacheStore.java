/*
 * Reads and writes geocache data kept in per-list SQLite files, filling a Geocache object in
 * stages instead of all at once. loadCache builds the summary from the content provider and then
 * calls loadCacheRow; loadDetails and loadWaypoints fill the rest on demand, each loader guarded
 * by a pending flag or a null collection so repeat calls do no work. writeCacheRows writes the
 * whole object back in one transaction, replacing attribute and image rows and upserting the rest.
 * The remaining static methods handle the .db3 files themselves and the stored filter and sort
 * strings, which go through raw content-provider URIs.
 */
package com.evrevia.contentprovider.cache;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import com.evrevia.MainApplication;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.logtype.CacheAttribute;
import com.evrevia.logtype.LogType;
import com.evrevia.enums.CacheType;
import com.evrevia.gcapi_new.results.GetGeocacheStatusResult;
import com.evrevia.geocache.CacheImage;
import com.evrevia.geocache.CacheImage.ImageSource;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.LogEntry;
import com.evrevia.geocache.NamedToggle;
import com.evrevia.geocache.Waypoint;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.CoordinateParser;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;

import io.requery.android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.RandomStringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The warning is suppressed because dateFormat is built without an explicit Locale; its pattern is
 * purely numeric.
 */
@SuppressLint("SimpleDateFormat")
public class CacheStore {
	/**
	 * One formatter, shared by every method, converts between the stored yyyy-MM-dd form (for
	 * example "2015-07-04") and Date, in both directions.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Load the Attributes for a Geocache if not yet loaded.
	 */
	public static void loadAttributes(Geocache geocache) {
		// The flag is cleared before the query runs, so a query that throws leaves an empty list
		// that later calls will not reload.
		if (geocache.attributesPending) {
			geocache.attributesPending = false;
			geocache.attributes = new Vector<NamedToggle>();
			Cursor dataCursor = openDatabase(geocache.dbName).rawQuery("SELECT aId, aInc FROM Attributes WHERE aCode=?", new String[] { geocache.code });
			
			if(dataCursor.moveToFirst()) {
				do {	
					NamedToggle attribute = new NamedToggle();
					attribute.option = CacheAttribute.fromId(dataCursor.getInt(0));
					// Only the value 1 counts as enabled; any other stored value gives false.
					attribute.enabled = (dataCursor.getInt(1) == 1);
					geocache.attributes.add(attribute);
				} while (dataCursor.moveToNext()); 
			}
			dataCursor.close();
		}
	}
	
	/**
	 * Builds one list holding cache images first and log images after, tagged by source;
	 * writeCacheRows later uses that tag to split them back into their two tables.
	 */
	public static void loadImages(Geocache geocache) {
		if (geocache.imagesPending) {
			geocache.imagesPending = false;
			geocache.images = new Vector<CacheImage>();
			Cursor dataCursor = openDatabase(geocache.dbName).rawQuery("SELECT iName, iDescription, iImage FROM CacheImages WHERE iCode=?", new String[] { geocache.code });
			
			if(dataCursor.moveToFirst()){
				do {	
					CacheImage image = new CacheImage();
					
					image.source = ImageSource.CACHE;
					image.name = dataCursor.getString(0);
					image.description = dataCursor.getString(1);
					image.url = dataCursor.getString(2);

					geocache.images.add(image);
					
				} while (dataCursor.moveToNext()); 
			}
			dataCursor.close();
			
			// Log images also carry ilogid, which links each image to the LogEntry with the same
			// logId.
			dataCursor = openDatabase(geocache.dbName).rawQuery("SELECT iName, iDescription, iImage, ilogid FROM LogImages WHERE iCode=?", new String[] { geocache.code });
			
			if(dataCursor.moveToFirst()){
				do {	
					CacheImage image = new CacheImage();
					
					image.source = ImageSource.LOGS;
					image.name = dataCursor.getString(0);
					image.description = dataCursor.getString(1);
					image.url = dataCursor.getString(2);
					image.logId = dataCursor.getLong(3);

					geocache.images.add(image);
					
				} while (dataCursor.moveToNext()); 
			}
			dataCursor.close();
		}
	}
	
	/**
	 * Fills the per-cache columns that the provider summary in loadCache lacks. When no Caches row
	 * exists, text fields get empty defaults, while ownerId and favoritePoints keep whatever they
	 * held before.
	 */
	public static void loadCacheRow(Geocache geocache) {
		if (geocache.cachePending) {
			Cursor dataCursor = null;
			
			dataCursor = openDatabase(geocache.dbName).rawQuery("SELECT HasCorrected, PlacedBy, OwnerId, ShortHtm, LongHtm, gcNote, FavPoints FROM Caches WHERE Code=?", new String[] { geocache.code });
			
			if (dataCursor.moveToFirst()) {
				geocache.hasCorrectedCoords = (dataCursor.getInt(0) == 1);
				geocache.placedBy = dataCursor.getString(1);
				geocache.ownerId = dataCursor.getInt(2);
				geocache.shortDescriptionIsHtml = (dataCursor.getInt(3) == 1);
				geocache.longDescriptionIsHtml = (dataCursor.getInt(4) == 1);
				geocache.geocacheNote = dataCursor.getString(5);
				geocache.favoritePoints = dataCursor.getInt(6);
			}
			else {
				geocache.hasCorrectedCoords = false;
				geocache.placedBy = "";
				geocache.shortDescriptionIsHtml = false;
				geocache.longDescriptionIsHtml = false;
				geocache.geocacheNote = "";
			}
			dataCursor.close();
			
			// The Corrected table is only read when the Caches row says corrected coordinates
			// exist, so correctedCoords stays unset for other caches.
			if (geocache.hasCorrectedCoords){
				dataCursor = openDatabase(geocache.dbName).rawQuery("SELECT kBeforeLat, kBeforeLon FROM Corrected WHERE kCode=?", new String[] { geocache.code });
				
				if (dataCursor.moveToFirst()){
					// Degrees are stored as decimals and kept in memory as micro-degrees,
					// truncated toward zero: 47.5 becomes 47500000 and -122.25 becomes -122250000.
					geocache.correctedCoords = new int[] {(int)(dataCursor.getFloat(0)*1E06), (int)(dataCursor.getFloat(1)*1E06) };
				}
				dataCursor.close();
			}
			
			// The pending flag is cleared only after both queries have run, unlike loadAttributes
			// and loadImages, which clear it first.
			geocache.cachePending = false;
		}
	}
	
	/**
	 * The null logs list is the only guard, so setting logs to null forces a reload. The inner
	 * join with logmemo adds the log text, which means a log without a memo row is left out.
	 */
	public static void loadLogs(Geocache geocache) {
		if (geocache.logs == null) {
			geocache.logs = new Vector<LogEntry>();
			Cursor dataCursor = null;
	
			dataCursor = openDatabase(geocache.dbName).rawQuery("select m.lLogId, lType, LBy, lDate, lText, lownerid, lLat, lLon from logs l inner join (" +
						"select * from logmemo where lParent = ?) m on m.lLogid = l.lLogid" +
						"  Where l.lParent=? ORDER BY lDate DESC, l.lLogId DESC", new String[] { geocache.code, geocache.code });
					
			if(dataCursor.moveToFirst()){
				do {	
					LogEntry entry = new LogEntry();
					entry.logId = dataCursor.getLong(0);
					entry.type = LogType.fromName(dataCursor.getString(1));
					entry.finder = dataCursor.getString(2);
					
					try {
						// Stored dates are reformatted to the long display form, and
						// writeCacheRows parses that form back. If the stored value cannot be
						// parsed, the raw string is kept so the entry still shows a date.
						entry.date = DateFormatter.formatLongDate(dateFormat.parse(dataCursor.getString(3)));
					} catch (Exception e) {
						entry.date = dataCursor.getString(3);
					}
					
					entry.setText(dataCursor.getString(4));
					entry.finderId = dataCursor.getLong(5);
					
					// Log coordinates are stored as text, and null or empty text means the log
					// posted no coordinates.
					if (dataCursor.getString(6) != null && !dataCursor.getString(6).equals("")) {
						try {
							entry.updatedCoords = new int[2];
							entry.updatedCoords[0] = (int)(Double.parseDouble(dataCursor.getString(6)) * 1E06);
							entry.updatedCoords[1] = (int)(Double.parseDouble(dataCursor.getString(7)) * 1E06);
						}
						catch (Exception e) {}
					}
					
					geocache.logs.add(entry);
				} while (dataCursor.moveToNext()); 
			}
			dataCursor.close();
			
			// The SQL ORDER BY only fixes the order rows are read in; the final order is the one
			// LogEntry.DATE_ORDER gives.
			Collections.sort(geocache.logs, LogEntry.DATE_ORDER);
		}
	}
	
	public static void loadWaypoints(Geocache geocache) {
		if (geocache.waypoints == null) {
			//Load the cache row, attributes, images and logs. The cache row tells whether
			//the cache has corrected coordinates and the logs are needed for adding
			//posted coordinates.
			loadCacheRow(geocache);
			loadAttributes(geocache);
			loadImages(geocache);
			loadLogs(geocache);
			
			// Entries are added in a fixed order: actual location, original location, coordinates
			// posted in logs, stored waypoints, then waypoints parsed from the description. The
			// duplicate check further down compares against everything added earlier, so earlier
			// sources win.
			geocache.waypoints = new Vector<Waypoint>();
			
			//The Actual location
			Waypoint actual = new Waypoint(Waypoint.TYPE_ACTUAL_LOCATION);
			actual.name = "Cache Location" + (geocache.hasCorrectedCoords ? " (Corrected)" : "");
			actual.cacheName = geocache.name;
			actual.coordinates = geocache.coordinates;
			actual.comment = "";
			// The fixed codes CACHEID and ORG_LOCATION, and LOG_ followed by the log id, keep
			// these generated entries apart from stored waypoint codes.
			actual.code = "CACHEID";
			actual.cachedIcon = geocache.buildOverlayIcon();
			actual.cacheCode = geocache.code; 
			actual.dbName = geocache.dbName;
			
			geocache.waypoints.add(actual);
			
			//If there is already a corrected location, then original location
			if (geocache.hasCorrectedCoords) {
				Waypoint maiden = new Waypoint(Waypoint.TYPE_ORIGINAL_LOCATION);
				maiden.name = "Original Location";
				maiden.cacheName = geocache.name;
				// The coordinates read from the Corrected table's kBefore columns are shown here
				// as the original location, while geocache.coordinates is used for the actual one.
				maiden.coordinates = geocache.correctedCoords;
				maiden.comment = "";
				maiden.code = "ORG_LOCATION";
				maiden.cacheCode = geocache.code;
				maiden.dbName = geocache.dbName;
				
				geocache.waypoints.add(maiden);
			}
			
			//Get all the logs with waypoints
			for (LogEntry entry : geocache.logs) {
				// Logs of type UPDATE_COORDINATES are skipped, so only other logs that carry
				// coordinates become waypoints.
				if (entry.updatedCoords != null && !entry.type.equals(LogType.UPDATE_COORDINATES)) {
					Waypoint log = new Waypoint(Waypoint.TYPE_FROM_LOG_LOCATION);
					log.name = "Posted by " + entry.finder;
					log.cacheName = geocache.name;
					log.coordinates = entry.updatedCoords;
					log.comment = "";
					// A log with id 123456 yields the code LOG_123456.
					log.code = "LOG_" + entry.logId;
					log.cacheCode = geocache.code;
					log.dbName = geocache.dbName;
					
					geocache.waypoints.add(log);
				}
			}
			
			//Get all the geocache waypoints
			Cursor dataCursor = openDatabase(geocache.dbName).rawQuery("select m.cCode, cPrefix, cComment, cName, cType, cLat, cLon from Waypoints l inner join " +
											"(select * from waymemo where cParent = ?) " +
											"m on m.cCode = l.cCode  Where l.cParent=? ORDER BY cPrefix DESC", new String[] { geocache.code, geocache.code });
			// The type string from cType goes straight to the Waypoint constructor. The join with
			// waymemo supplies the comment, so a waypoint without a memo row is not loaded.
			if(dataCursor.moveToFirst()){
				do {
					Waypoint wpt = new Waypoint(dataCursor.getString(4));
					wpt.code = dataCursor.getString(0);
					wpt.comment = dataCursor.getString(2);
					wpt.name = dataCursor.getString(3);
					wpt.cacheName = geocache.name;
					wpt.coordinates = new int[] {(int)(dataCursor.getFloat(5) * 1E06), (int)(dataCursor.getFloat(6) * 1E06)};
					wpt.cacheCode = geocache.code;
					wpt.dbName = geocache.dbName;
					
					geocache.waypoints.add(wpt);
				} while (dataCursor.moveToNext());
			}
			dataCursor.close();
			
			//Extract additional waypoints from the description
			boolean html = true;
			
		    // This relies on longDescription already being set, for example by loadMemo through
		    // loadDetails, because loadWaypoints itself never loads the memo.
		    int softBreakPoint = geocache.longDescription.indexOf("<p>Additional Hidden Waypoints</p>");
			// If the HTML paragraph form is absent, the plain heading is searched instead, and
			// html is set false so the text is not run through the HTML converter.
			if(softBreakPoint < 0) {
		    	softBreakPoint = geocache.longDescription.indexOf("Additional Hidden Waypoints");
		    	html = false;
		    }
			
			// The test is greater than zero, so a heading found at index 0 is not processed and
			// the description is left as it is.
			if (softBreakPoint > 0) {
				String searchThis = geocache.longDescription.substring(softBreakPoint);
				
				if (html) {
					// Html.fromHtml turns tags into plain text with line breaks, so the pattern
					// below can match line by line.
					searchThis = Html.fromHtml(searchThis).toString();
				}
				
				// \r\n is replaced before a lone \r so that a Windows line ending becomes one
				// newline, not two.
				searchThis = searchThis.replaceAll("\r\n", "\n");
				searchThis = searchThis.replaceAll("\r", "\n");
				
				// Group 1 is the code, group 2 the name, group 3 the coordinate line (group 4 real
				// coordinates, group 5 the blank placeholder) and group 6 the comment line. For
				// example "PK01 - Parking" followed by "N 47° 12.345 E 008° 54.321" and then "Near
				// gate" gives code PK01, name Parking and comment Near gate.
				Pattern p = Pattern.compile("(\\w+) - (.+) *\n\\s*(([NS] \\d+° \\d+.\\d+ [EW] \\d+° \\d+.\\d+)|(N/S __ ° __ . ___ W/E ___ ° __ . ___) *)\n(.*)");
				Matcher m = p.matcher(searchThis);
				
				while (m.find()) {
					Waypoint wpt = new Waypoint(Waypoint.TYPE_UNKNOWN);
					
					wpt.code = m.group(1);
					wpt.comment = m.group(6);
					wpt.name = m.group(2);
					wpt.cacheName = geocache.name;
					
					//Occasionally, the coordinates are listed as N/S __° __ . ___ W/E ___° __ . ___ for missing waypoint coords
					if (m.group(3).trim().equals("N/S __ ° __ . ___ W/E ___ ° __ . ___"))
						wpt.coordinates = new int[] {0, 0};					
					else {
						// parseLatLon returns latitude and longitude in degrees, which are scaled
						// to micro-degrees like every other coordinate in this class.
						double[] locate = CoordinateParser.parseLatLon(m.group(3));					
						wpt.coordinates = new int[] {(int)(locate[0]*1E06), (int)(locate[1]*1E06)};
					}
					
					// The code is compared without regard to case against every waypoint added so
					// far, so a stored waypoint or an earlier match keeps its entry and the later
					// duplicate is dropped.
					boolean found = false;
					
					for (Waypoint w : geocache.waypoints) {
						if (w.code.equalsIgnoreCase(wpt.code)) {
							found = true;
						}
					}
					
					if (!found) {
						wpt.cacheCode = geocache.code;
						wpt.dbName = geocache.dbName;
						
						geocache.waypoints.add(wpt);
					}
				}
				
				//This is the long description so we want to remove Additional hidden waypoints
				//section from the description if it exists 
				geocache.longDescription = geocache.longDescription.substring(0, softBreakPoint);
			}
		}
	}
	
	/**
	 * Unlike the other loaders, this one has no guard and re-queries on every call; loadDetails
	 * tracks memoPending for it. A missing row sets all four fields to empty strings rather than
	 * null.
	 */
	public static void loadMemo(Geocache geocache) {
		Cursor dataCursor = openDatabase(geocache.dbName).rawQuery("SELECT LongDescription, ShortDescription, Hints, UserNote FROM CacheMemo WHERE Code=?", new String[] { geocache.code });
		if(dataCursor.moveToFirst()) {	
			geocache.longDescription = dataCursor.getString(0);
			geocache.shortDescription = dataCursor.getString(1);
			geocache.encodedHints = dataCursor.getString(2);
			geocache.userNote = dataCursor.getString(3);
		}
		else {
			geocache.longDescription = "";
			geocache.shortDescription = "";
			geocache.encodedHints = "";
			geocache.userNote = "";
		}
		dataCursor.close();
	}
	
	/**
	 * Loads the cache row, attributes and images, and the memo if it is still pending.
	 * @param geocache
	 */
	public static void loadDetails(Geocache geocache) {
		// Logs and waypoints are not loaded here; loadWaypoints loads them along with everything
		// this method loads.
		loadCacheRow(geocache);
		
		loadAttributes(geocache);
		
		loadImages(geocache);
		
		if (geocache.memoPending) {
			loadMemo(geocache);
			// The flag is cleared only after loadMemo returns, so a memo load that throws leaves
			// it pending for the next call.
			geocache.memoPending = false;
		}
	}
	
	/**
	 * Hands the status updates straight to the provider object, which only works when the provider
	 * runs in this process. Otherwise getLocalContentProvider returns null and the resulting
	 * exception is logged. Any failure is logged and swallowed, and the client is always released.
	 */
	public static void pushStatuses(String databaseName, GetGeocacheStatusResult.GeocacheStatuses[] statuses) {
		Uri uri = GCDContentProvider.buildCacheUri(databaseName);
		ContentProviderClient client = null;
		
		try {
			client = MainApplication.getAppContentResolver().acquireContentProviderClient(uri);
			((GCDContentProvider)client.getLocalContentProvider()).updateCacheStatuses(uri, statuses);
		}
		catch (Exception e) {
			TraceLog.logException(e);
		}
		finally {
			if (client != null) {
				client.release();
			}
		}
	}

	/**
	 * Cursor columns are read by position, 0 through 11 from code to placed date, so the
	 * provider's column order must match. Any failure, including an empty cursor, where reading
	 * column 0 throws, logs the code and returns null.
	 */
	public static Geocache loadCache(String databaseName, String geocacheCode) {
		Cursor dataCursor = null;
		Geocache geocache;

		try {
			dataCursor = MainApplication.getAppContentResolver().query(GCDContentProvider.buildCacheChildUri(databaseName, geocacheCode), null, null, null, null);

			dataCursor.moveToFirst();
			geocache = new Geocache(databaseName);
			geocache.code = dataCursor.getString(0);
			// The name is trimmed.
			geocache.name = dataCursor.getString(1).trim();
			geocache.type = CacheType.fromId(dataCursor.getString(2));
			geocache.coordinates = new int[] {(int)(dataCursor.getFloat(3)*1E06), (int)(dataCursor.getFloat(4)*1E06)};
			geocache.difficulty = dataCursor.getFloat(5);
			geocache.terrain = dataCursor.getFloat(6);
			geocache.containerType = dataCursor.getString(7);
			geocache.found = (dataCursor.getInt(8) == 1);
			geocache.archived = (dataCursor.getInt(9) == 1);
			geocache.tempDisabled = (dataCursor.getInt(10) == 1);

			// The placed date falls back in three steps: the formatted long date, then the raw
			// stored string, then "?" if even reading the column fails.
			try {
				geocache.placedDate = DateFormatter.formatLongDate(dateFormat.parse(dataCursor.getString(11)));
			} 
			catch (Exception e) {
				try {
					geocache.placedDate = dataCursor.getString(11);
				} catch (Exception f) {
					TraceLog.logException(e);
					geocache.placedDate = "?";
				}
			}

			// The cache row is loaded eagerly here, so every Geocache returned by loadCache
			// already has owner, notes and HTML flags filled in.
			loadCacheRow(geocache);
		} 
		catch (Exception e) {
			TraceLog.logError(geocacheCode);
			TraceLog.logException(e);
			return null;
		} 
		finally {
			if (dataCursor != null) {
				dataCursor.close();
			}
		}

		return geocache;
	}
	
	/**
	 * Both the waypoint row and its memo row are deleted in one transaction; if either statement
	 * fails the change is rolled back and the error logged.
	 */
	public static void deleteWaypoint(String parentCode, String dbName, Waypoint wpToDelete) {
		SQLiteDatabase db = openDatabase(dbName);
		db.beginTransaction();
		
		try {
			db.execSQL("DELETE FROM Waypoints WHERE cParent=" + quote(parentCode) + " AND cCode=" + quote(wpToDelete.code));
			db.execSQL("DELETE FROM WayMemo WHERE cParent=" + quote(parentCode) + " AND cCode=" + quote(wpToDelete.code));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			TraceLog.logException(e);
		} finally {
			db.endTransaction();
		}
	}
	
	public static void saveWaypoint(String parentCode, String dbName, Waypoint wpToSave) {
		SQLiteDatabase db = openDatabase(dbName);
		db.beginTransaction();

		try {
			// ID_CREATE is a sentinel meaning the waypoint has no code yet. A random six-character
			// uppercase alphanumeric code plus an underscore, such as A1B2C3_, is generated and
			// regenerated until no waypoint of this parent uses it. The new code is written back
			// into wpToSave, so the caller sees it.
			if (wpToSave.code.equals("ID_CREATE")) {
				Cursor dataCursor;
				do {
					wpToSave.code = (RandomStringUtils.random(6, true, true)).toUpperCase(Locale.US) + "_";
					dataCursor = db.rawQuery("select cParent, cCode from Waypoints where cParent = ? AND cCode = ?", new String[] { parentCode, wpToSave.code });
				} while(dataCursor.moveToFirst());//retry while the generated code is already taken
				dataCursor.close();
			}

			// INSERT OR REPLACE overwrites any row that conflicts on a unique key, so saving an
			// existing code updates it in place. cPrefix, cByuser, cDate, cFlag and sB1 always get
			// the fixed values shown.
			String insertString = "INSERT OR REPLACE INTO Waypoints (cParent, cCode, cPrefix, cName, cType, cLat, cLon, cByuser, cDate, cFlag, sB1) VALUES (";
			insertString += quote(parentCode) + ",";
			insertString += quote(wpToSave.code) + ",";
			insertString += quote("xx") + ",";
			insertString += quote(wpToSave.name) + ",";
			insertString += quote(wpToSave.type) + ",";
			// Micro-degrees are turned back into degrees: 47205750 becomes 47.20575.
			insertString += (wpToSave.coordinates[0]/1E06) + ",";
			insertString += (wpToSave.coordinates[1]/1E06) + ",";
			insertString += "0,'2000-01-01',0,0)";
			db.execSQL(insertString);
			
			insertString = "INSERT OR REPLACE INTO WayMemo (cParent, cCode, cComment, cUrl) VALUES (";
			insertString += quote(parentCode) + ",";
			insertString += quote(wpToSave.code) + ",";
			insertString += quote(wpToSave.comment) + ",";
			insertString += quote("") + ")";
			db.execSQL(insertString);
			
			// The transaction commits only if both inserts succeed; any exception rolls both back
			// without logging.
			db.setTransactionSuccessful();
		} catch (Exception e) {//do nothing
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * The database is written only when the note changed. Apostrophes are removed from the stored
	 * text, while the in-memory note keeps the string exactly as passed, and that in-memory note
	 * is updated only after the update succeeds.
	 */
	public static void setUserNote(Geocache geocache, String userNote) {
		if (!geocache.userNote.equals(userNote)) {
			SQLiteDatabase db = openDatabase(geocache.dbName);
			db.beginTransaction();
			
			try {
				String insertThis = "UPDATE CacheMemo SET UserNote='" + userNote.replaceAll("'", "") + "'";
				insertThis += "  WHERE Code=" + quote(geocache.code);
				db.execSQL(insertThis);
				db.setTransactionSuccessful();
				
				geocache.userNote = userNote;
			} catch (Exception e) {
				TraceLog.logException(e);
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Works like setUserNote but writes to the gcNote column of Caches. Apostrophes are dropped
	 * from the stored copy, and the field is updated only after the write succeeds.
	 */
	public static void setGcNote(Geocache geocache, String gcNote) {
		if (!geocache.geocacheNote.equals(gcNote)) {
			SQLiteDatabase db = openDatabase(geocache.dbName);
			db.beginTransaction();
			
			try {
				String insertThis = "UPDATE Caches SET gcNote='" + gcNote.replaceAll("'", "") + "'";
				insertThis += "  WHERE Code=" + quote(geocache.code);
				db.execSQL(insertThis);
				db.setTransactionSuccessful();
				
				geocache.geocacheNote = gcNote;
			} catch (Exception e) {
				TraceLog.logException(e);
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Opens the named database and delegates; the caller gets no indication of failure because
	 * writeCacheRows only logs errors.
	 */
	public static void saveCache(Geocache geocache) {
		SQLiteDatabase db = openDatabase(geocache.dbName);
		writeCacheRows(db, geocache);
	}
	
	/**
	 * Writes the cache, corrected coordinates, memo, logs, attributes, images and stored waypoints
	 * inside one transaction, so any exception logs the error and rolls back everything.
	 * Attributes and images are deleted and reinserted, while logs and waypoints are only
	 * upserted, so rows missing from the object stay in the database.
	 */
	public static void writeCacheRows (SQLiteDatabase db, Geocache geocache) {
		db.beginTransaction();
		
		try {
			String insertThis = "INSERT OR REPLACE INTO Caches (Code, Name, CacheType, Container, Latitude, Longitude, Difficulty, Terrain, Container, Found, Archived, PlacedBy, OwnerId, PlacedDate, TempDisabled, HasCorrected, ShortHtm, LongHtm, gcNote, FavPoints) VALUES (";
			insertThis += quote(geocache.code) + ",";
			insertThis += quote(geocache.name) + ",";
			insertThis += quote(geocache.type.name()) + ",";
			insertThis += quote(geocache.containerType) + ",";
			insertThis += (geocache.coordinates[0]/1E06) + ",";
			insertThis += (geocache.coordinates[1]/1E06) + ",";
			insertThis += geocache.difficulty + ",";
			insertThis += geocache.terrain + ",";
			insertThis += quote(geocache.containerType) + ",";
			insertThis += toSqlBoolean(geocache.found) + ",";
			insertThis += toSqlBoolean(geocache.archived) + ",";
			insertThis += quote(geocache.placedBy) + ",";
			insertThis += geocache.ownerId + ",";
			
			try {
				// The long display date is converted back to yyyy-MM-dd; a value that cannot be
				// parsed is stored as '2000-01-01'.
				insertThis += quote(dateFormat.format(DateFormatter.parseLongDate(geocache.placedDate))) + ",";
			} catch (Exception e) {
				insertThis += "'2000-01-01',";
			}
			
			insertThis += toSqlBoolean(geocache.tempDisabled) + ",";
			insertThis += toSqlBoolean(geocache.hasCorrectedCoords) + ",";
			insertThis += toSqlBoolean(geocache.shortDescriptionIsHtml)+ ",";
			insertThis += toSqlBoolean(geocache.longDescriptionIsHtml)+ ",";
			insertThis += quote(geocache.geocacheNote) + ",";
			insertThis += geocache.favoritePoints + ")";
			
			db.execSQL(insertThis);
			
			if (geocache.hasCorrectedCoords){
				if (geocache.correctedCoords == null){
					
					System.out.println();
				}
				// The Corrected row is written only when hasCorrectedCoords is set, and it stores
				// correctedCoords in the kBefore columns, matching how loadCacheRow reads them
				// back.
				insertThis = "INSERT OR REPLACE INTO Corrected (kCode, kBeforeLat, kBeforeLon) VALUES (";
				insertThis += quote(geocache.code) + ",";
				insertThis += (geocache.correctedCoords[0]/1E06) + ",";
				insertThis += (geocache.correctedCoords[1]/1E06) + ")";
				db.execSQL(insertThis);
			}
			
			insertThis = "INSERT OR REPLACE INTO CacheMemo (Code, LongDescription, ShortDescription, Hints, UserNote) VALUES (";
			insertThis += quote(geocache.code) + ",";
			insertThis += quote(geocache.longDescription) + ",";
			insertThis += quote(geocache.shortDescription) + ",";
			insertThis += quote(geocache.encodedHints) + ",";
			insertThis += quote(geocache.userNote) + ")";
			db.execSQL(insertThis);
			
			if (geocache.logs != null) {
				for (LogEntry entry : geocache.logs) {
					insertThis = "INSERT OR REPLACE INTO Logs (lParent, lDate, lLogId, lType, lownerid, lBy, lLat, lLon) VALUES (";
					insertThis += quote(geocache.code) + ",";
					
					try {
						// Converts the log date back to yyyy-MM-dd, matching the form loadLogs
						// parses; a date that does not parse is written as it is held.
						insertThis += quote(dateFormat.format(DateFormatter.parseLongDate(entry.date))) + ",";
					} 
					catch (Exception e) {
						insertThis += "'" + entry.date + "',";
					}
					
					insertThis += entry.logId + ",";
					insertThis += quote(entry.type.name) + ",";
					insertThis += entry.finderId + ",";
					insertThis += quote(entry.finder) + ",";
					
					if (entry.updatedCoords != null) {
						// Coordinates are stored as quoted text because loadLogs reads them with
						// getString and Double.parseDouble; logs without coordinates get SQL
						// nulls, which loadLogs treats as no coordinates.
						insertThis += quote("" + entry.updatedCoords[0]/1E06) + ",";
						insertThis += quote("" + entry.updatedCoords[1]/1E06);
					}
					else {
						insertThis += "null,";
						insertThis += "null";
					}
					
					insertThis += ")";
					db.execSQL(insertThis);
					
					insertThis = "INSERT OR REPLACE INTO LogMemo (lParent, lLogId, lText) VALUES (";
					insertThis += quote(geocache.code) + ",";
					insertThis += entry.logId + ",";
					insertThis += quote(entry.getText()) + ")";
					db.execSQL(insertThis);
				}
			}
			
			// Deleting first means attributes that were removed from the object disappear from the
			// database instead of lingering.
			db.execSQL("DELETE FROM Attributes WHERE aCode = " + quote(geocache.code));
			
			if (geocache.attributes != null) {
				for (NamedToggle att : geocache.attributes) {
					insertThis = "INSERT OR REPLACE INTO Attributes (aCode, aId, aInc) VALUES (";
					insertThis += quote(geocache.code) + ",";
					insertThis += att.option.id + ",";
					insertThis += (att.enabled ? 1 : 0) + ")";
					db.execSQL(insertThis);
				}
			}
			
			// CacheImages and LogImages are each cleared and refilled from the one images list,
			// using the source tag to send each image to its table.
			db.execSQL("DELETE FROM CacheImages WHERE iCode = " + quote(geocache.code));
			
			if (geocache.images != null) {
				for (CacheImage image : geocache.images) {
					if (image.source.equals(ImageSource.CACHE)) {
						insertThis = "INSERT OR REPLACE INTO CacheImages (iCode, iName, iDescription, iImage) VALUES (";
						insertThis += quote(geocache.code) + ",";
						insertThis += quote(image.name) + ",";
						insertThis += quote(image.description) + ",";
						insertThis += quote(image.url) + ")";
						db.execSQL(insertThis);
					}
				}
			}
			
			db.execSQL("DELETE FROM LogImages WHERE iCode = " + quote(geocache.code));
			
			if (geocache.images != null) {
				for (CacheImage image : geocache.images) {
					if (image.source.equals(ImageSource.LOGS)) {
						insertThis = "INSERT OR REPLACE INTO LogImages (iCode, iName, iDescription, iImage, iLogId) VALUES (";
						insertThis += quote(geocache.code) + ",";
						insertThis += quote(image.name) + ",";
						insertThis += quote(image.description) + ",";
						insertThis += quote(image.url) + ",";
						insertThis += image.logId + ")";
						db.execSQL(insertThis);
					}
				}
			}
			
			if (geocache.waypoints != null) {
				for (Waypoint wp : geocache.waypoints) {
					// Only waypoints that are not original, from a log or auto are written, so the
					// generated entries from loadWaypoints are rebuilt on each load instead of
					// being stored.
					if (!wp.isOriginal() && !wp.isFromLog() && !wp.isAuto()) {// Don't save 'on the fly' waypoints
						insertThis = "INSERT OR REPLACE INTO Waypoints (cParent, cCode, cPrefix, cName, cType, cLat, cLon, cByuser, cDate, cFlag, sB1) VALUES (";
						insertThis += quote(geocache.code) + ",";
						insertThis += quote(wp.code) + ",";
						insertThis += quote("xx") + ",";
						insertThis += quote(wp.name) + ",";
						insertThis += quote(wp.type) + ",";
						insertThis += (wp.coordinates[0]/1E06) + ",";
						insertThis += (wp.coordinates[1]/1E06) + ",";
						insertThis += "0,'2000-01-01',0,0)";
						db.execSQL(insertThis);

						insertThis = "INSERT OR REPLACE INTO WayMemo (cParent, cCode, cComment, cUrl) VALUES (";
						insertThis += quote(geocache.code) + ",";
						insertThis += quote(wp.code) + ",";
						insertThis += quote(wp.comment) + ",";
						insertThis += quote("") + ")";
						db.execSQL(insertThis);
					}
				}
			}
			
			// Reached only if every statement above succeeded; endTransaction then commits,
			// otherwise it rolls back.
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			TraceLog.logException(e);
		}
		
		finally {
			db.endTransaction();
		}
	}

	/**
	 * Builds an SQL string literal by doubling single quotes, so O'Brien becomes 'O''Brien'. A
	 * null argument throws NullPointerException, which aborts the transaction of any write that
	 * uses it.
	 */
	private static String quote(String stringLiteral) {
		return "'" + stringLiteral.replaceAll("'", "''") + "'";
	}
	
	/**
	 * Every direct query and write in this class gets its database from here, a writable handle
	 * from the CacheDatabase instance for that name.
	 */
	private static SQLiteDatabase openDatabase(String databaseName) {
		return CacheDatabase.getInstance(MainApplication.getAppContext(), databaseName).getWritableDatabase();
	}

	public static boolean deleteDatabase(String databaseName) {
		// The open instance is closed before the file is deleted, so no handle keeps using the
		// removed file; the result is File.delete's success flag.
		CacheDatabase.closeInstance(databaseName);
		return databaseFile(databaseName).delete();
	}
	
	public static boolean renameDatabase(String oldName, String newName) {
		// The old name's instance is closed first; the result is whether File.renameTo succeeded.
		CacheDatabase.closeInstance(oldName);
		return databaseFile(oldName).renameTo(databaseFile(newName));
	}
	
	public static boolean databaseExists(String databaseName) {
		// A list counts as existing only if its file is there and readable.
		return databaseFile(databaseName).exists() && databaseFile(databaseName).canRead();
	}
	
	static File databaseFile(String databaseName) {
		// Files live in the databases directory under the list name plus .db3; for example "Found"
		// maps to Found.db3.
		return new File(StorageDirs.getDatabasesDirectory(), databaseName + ".db3");
	}
	
	public static boolean isOpenable(String databaseName) {
		try {
			// Any exception thrown while opening, such as a file that is not a readable database,
			// is turned into false.
			return (databaseExists(databaseName) && openDatabase(databaseName) != null);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The query goes through the content provider as raw SQL encoded in the URI; an empty Filter
	 * table gives an empty string.
	 */
	public static String getFilter(String dbName) {
		String returnFilter = "";
		Cursor dataCursor = MainApplication.getAppContentResolver().query(GCDContentProvider.buildRawUri(dbName, "SELECT lastfilter FROM FILTER"), null, null, null, null);
		
		if (dataCursor.moveToFirst()) {
			returnFilter = dataCursor.getString(0); 
		}
		
		dataCursor.close();
		
		return returnFilter;
	}
	
	public static String setFilter(String dbName, String filter) {
		// The old filter is deleted and the new one inserted in two separate provider calls, not
		// one transaction. Double quotes are doubled inside the double-quoted literal, so a"b is
		// stored as a"b. The same string is returned.
		MainApplication.getAppContentResolver().delete(GCDContentProvider.buildRawUri(dbName, "DELETE FROM Filter"), null, null);
		MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(dbName, "INSERT INTO FILTER VALUES (\"" + filter.replace("\"", "\"\"") + "\")"), null);
		
		return filter;
	}
	
	/**
	 * Works like getFilter but reads lastsort from the Sorting table, returning an empty string
	 * when no row exists.
	 */
	public static String getSort(String dbName) {
		String returnFilter = "";
		Cursor dataCursor = MainApplication.getAppContentResolver().query(GCDContentProvider.buildRawUri(dbName, "SELECT lastsort FROM Sorting"), null, null, null, null);
		
		if (dataCursor.moveToFirst()) {
			returnFilter = dataCursor.getString(0); 
		}
		
		dataCursor.close();
		
		return returnFilter;
	}
	
	public static String setSort(String dbName, String sort) {
		// Works like setFilter: the Sorting table is cleared, one row is inserted with double
		// quotes doubled, and the same string is returned.
		MainApplication.getAppContentResolver().delete(GCDContentProvider.buildRawUri(dbName, "DELETE FROM Sorting"), null, null);
		MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(dbName, "INSERT INTO Sorting VALUES (\"" + sort.replace("\"", "\"\"") + "\")"), null);
		
		return sort;
	}
	
	/**
	 * Booleans are written as quoted '1' or '0'; the loaders compare getInt against 1, which reads
	 * both forms the same way.
	 */
	private static String toSqlBoolean(boolean b) {
		return (b ? "'1'" : "'0'");
	}
}
