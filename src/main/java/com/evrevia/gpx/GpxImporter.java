/*
 * Reads GPX XML with a pull parser and turns it into geocache and waypoint records for the content
 * provider and cache store. importCaches walks the events while tracking the current cache, log,
 * image and waypoint, plus flags for which nested section is open. On each closing wpt tag it
 * either queues the entry as a cache or saves it as a child waypoint of a cache. Queued caches are
 * bulk-inserted in batches of 50, and progress goes out through the Messenger. importWaypoints
 * handles files of standalone waypoints, and the private helpers turn bad numbers into 0 and bad
 * dates into the epoch.
 */
package com.evrevia.gpx;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.os.Messenger;

import com.evrevia.MainApplication;
import com.evrevia.api.GcCodeEncoder;
import com.evrevia.logtype.CacheAttribute;
import com.evrevia.logtype.LogType;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.enums.CacheType;
import com.evrevia.geocache.CacheImage;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.LogEntry;
import com.evrevia.geocache.NamedToggle;
import com.evrevia.geocache.Waypoint;
import com.evrevia.service.ServiceMessages;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.FileUtils;
import com.evrevia.util.TraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GpxImporter {
	
	/**
	 * The opening email tag sets the finder that parseDate uses for every later timestamp, so
	 * header tags must come before the first wpt for the date rule to apply.
	 */
	public static void importCaches(InputStream data, String origin, Messenger msgr) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory;
		factory = XmlPullParserFactory.newInstance();
		// With namespace processing off, getName returns the raw prefixed name such as
		// "groundspeak:log", which is the form every comparison below matches.
		factory.setNamespaceAware(false);
		XmlPullParser xpp = factory.newPullParser();
		// The counting wrapper lets each progress message report how many bytes of the input have
		// been read so far.
		CountingInputStream cis = new CountingInputStream(data);
		xpp.setInput(cis, null);
		Vector<Geocache> caches = new Vector<Geocache>();
		ContentProviderClient cpc = null;		
		
		try {
			// The cast only works when the provider runs in this process; any failure here or
			// later is caught below and ends the import.
			cpc = MainApplication.getAppContentResolver().acquireContentProviderClient(GCDContentProvider.buildCacheUri(origin));
			GCDContentProvider gcdcp = (GCDContentProvider) cpc.getLocalContentProvider();
			int eventType = xpp.getEventType();		    
		    Geocache currentCache = null;
		    LogEntry currentLog = null;
		    CacheImage currentImage = null;
		    int cachesFound = 0;
		    String currentFinder = null;
		    Waypoint currentWaypoint = null;
		    // These flags record which nested section is open. The branch order below checks them
		    // before the plain cache tags, so a log's groundspeak:type or an inner travel bug name
		    // cannot overwrite the cache's own fields.
		    boolean inLog = false;
		    boolean inTravelbugs = false;
		    boolean inImage = false;		    
		    boolean hasGeocache = false;
		    boolean hasWaypoint = false;
		    // Holds the encoded id from the groundspeak:cache tag, used when the wpt closes to
		    // build a lab cache code.
		    String countryCode = null;
		    
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	
		    	if (eventType == XmlPullParser.START_TAG) {
		    		if (xpp.getName().equals("email")) {
		    			currentFinder = xpp.nextText();
		    		} else if (xpp.getName().equals("wpt")) {
		    			//create a new cache
		    			currentCache = new Geocache(origin);
		    			// Every wpt also gets a Waypoint, because the type tag read later decides
		    			// whether the entry is a cache or an additional waypoint.
		    			currentWaypoint = new Waypoint(Waypoint.TYPE_UNKNOWN);
		    			currentCache.logs = new Vector<LogEntry>();
		    			currentCache.waypoints = new Vector<Waypoint>();
		    			currentCache.attributes = new Vector<NamedToggle>();
		    			currentCache.images = new Vector<CacheImage>();
		    			
		    			// Coordinates are stored as integer microdegrees: 48.123456 becomes
		    			// 48123456, with the cast truncating toward zero. A missing or malformed
		    			// attribute yields 0.
		    			int lat = (int) (parseDouble(xpp.getAttributeValue(null, "lat")) * 1E6);
		    			int lon = (int) (parseDouble(xpp.getAttributeValue(null, "lon")) * 1E6);
		    			currentCache.coordinates[0] = lat;
		    			currentCache.coordinates[1] = lon;
		    			// The waypoint shares the cache's coordinate array rather than a copy, so
		    			// a later change to one shows in the other.
		    			currentWaypoint.coordinates = currentCache.coordinates;		
		    			currentWaypoint.dbName = currentCache.dbName;
		    			currentWaypoint.cacheCode = currentCache.code;
		    			// Per-entry state is reset here so that a previous wpt's type or id cannot
		    			// leak into this one.
		    			hasGeocache = false;
		    			hasWaypoint = false;
		    			countryCode = null;
		    		} else if (currentCache == null) {
		    			TraceLog.logVerbose("Unknown Start tag [inactive] " + xpp.getName());
		    		} else if (inLog) {
		    			if (xpp.getName().equals("groundspeak:log")) {
		    				//new log
		    				currentLog = new LogEntry();
		    				currentCache.logs.add(currentLog);
		    				
		    				currentLog.logId = parseInt(xpp.getAttributeValue(null, "id"));
		    			} else if (xpp.getName().equals("groundspeak:date")) {
		    				currentLog.date = parseDate(xpp.nextText(), currentFinder);
		    			} else if (xpp.getName().equals("groundspeak:type")) {
		    				currentLog.type = LogType.fromName(xpp.nextText());
		    			} else if (xpp.getName().equals("groundspeak:finder")) {
		    				// The id attribute has to be read before nextText, because nextText
		    				// moves the parser past the start tag and its attributes.
		    				currentLog.finderId = parseLong(xpp.getAttributeValue(null, "id"));
		    				currentLog.finder = xpp.nextText();
		    			} else if (xpp.getName().equals("groundspeak:text")) {
		    				currentLog.setText(xpp.nextText());
		    			} else if (xpp.getName().equals("groundspeak:log_wpt")) {
		    				// A log waypoint gets its own array, so these coordinates never alias
		    				// the cache's.
		    				currentLog.updatedCoords = new int[2];
		    				currentLog.updatedCoords[0] = (int) (parseDouble(xpp.getAttributeValue(null, "lat")) * 1E6);
		    				currentLog.updatedCoords[1] = (int) (parseDouble(xpp.getAttributeValue(null, "lon")) * 1E6);
		    			} else {
		    				TraceLog.logVerbose("Unknown Tag [in log] " + xpp.getName());
		    			}
		    		} else if (inTravelbugs) {
		    			//skip travelbugs
		    		} else if (inImage) {
		    			if (xpp.getName().equals("gsak:idescription")) {
		    				currentImage.description = xpp.nextText(); 
		    			} else if (xpp.getName().equals("gsak:iname")) {
		    				currentImage.name = xpp.nextText();
		    			} else if (xpp.getName().equals("gsak:iimage")) {
		    				currentImage.url = xpp.nextText();
		    			} else if (xpp.getName().equals("gsak:ilogid")) {
		    				// A non-numeric log id becomes 0 through parseInt.
		    				currentImage.logId = parseInt(xpp.nextText());		    				
		    			}		    			
		    		} else if (xpp.getName().equals("name")) {
		    			// The wpt name is the cache code, and it is copied to the companion
		    			// waypoint so that a waypoint entry carries its own code.
		    			currentCache.code = xpp.nextText();
		    			currentWaypoint.code = currentCache.code;
		    		} else if (xpp.getName().equals("time")) {
		    			currentCache.placedDate = parseDate(xpp.nextText(), currentFinder);
		    		} else if (xpp.getName().equals("groundspeak:cache")) {
		    			// Unlike the helpers, Integer.parseInt throws on a missing or non-numeric
		    			// id; the outer catch then logs the error and stops the whole import.
		    			countryCode = GcCodeEncoder.encode(Integer.parseInt(xpp.getAttributeValue(null, "id")));
		    			currentCache.archived = Boolean.parseBoolean(xpp.getAttributeValue(null, "archived"));
		    			// A missing available attribute parses as false, so the cache is then
		    			// marked temporarily disabled.
		    			currentCache.tempDisabled = !Boolean.parseBoolean(xpp.getAttributeValue(null, "available"));
		    		} else if (xpp.getName().equals("groundspeak:owner")) {
		    			currentCache.ownerId = parseInt(xpp.getAttributeValue(null, "id"));
		    			currentCache.ownerName = xpp.nextText();
		    		} else if (xpp.getName().equals("groundspeak:name")) {
		    			currentCache.name = xpp.nextText();
		    			// Caches are counted on their groundspeak:name tag. The message reads, for
		    			// example, "Imported: 3 Caches" followed by the formatted byte count.
		    			cachesFound++;		    			
	    				msgr.send(ServiceMessages.createProgressMessage("Imported: " + cachesFound + " Caches\r\n" + FileUtils.formatSize(cis.getBytesRead())));
		    		} else if (xpp.getName().equals("groundspeak:type")) {
		    			String type = xpp.nextText();
		    			// For "Geocache|Traditional Cache" this sets hasGeocache, and the split
		    			// below passes "Traditional Cache" to CacheType.fromName. For
		    			// "Waypoint|Parking Area", the nine-character prefix is cut off and
		    			// "Parking Area" becomes the waypoint type.
		    			if (type.startsWith("Geocache")) {
		    				if (type.toLowerCase(Locale.US).contains("found")) {
		    					currentCache.found = true;
		    				}
		    				hasGeocache = true;
		    			} else if (type.startsWith("Waypoint")) {
		    				currentWaypoint.type = type.substring("Waypoint|".length());
		    				hasWaypoint = true;
		    			}
		    			
		    			// The pipe is escaped because split takes a regular expression; a type
		    			// without a pipe is passed through whole.
		    			if (type.contains("|")) {
		    				type = type.split("\\|")[1];
		    			}
		    			currentCache.type = CacheType.fromName(type);
		    		} else if (xpp.getName().equals("groundspeak:container")) {		    			
		    			currentCache.containerType = xpp.nextText();
		    		} else if (xpp.getName().equals("groundspeak:difficulty")) {
		    			currentCache.difficulty = parseFloat(xpp.nextText());
		    		} else if (xpp.getName().equals("groundspeak:terrain")) {
		    			currentCache.terrain = parseFloat(xpp.nextText());
		    		} else if (xpp.getName().equals("groundspeak:short_description")) {
		    			currentCache.shortDescriptionIsHtml = Boolean.parseBoolean(xpp.getAttributeValue(null, "html"));
		    			currentCache.shortDescription = xpp.nextText();
		    		} else if (xpp.getName().equals("groundspeak:long_description")) {
		    			currentCache.longDescriptionIsHtml = Boolean.parseBoolean(xpp.getAttributeValue(null, "html"));
		    			currentCache.longDescription = xpp.nextText();
		    		} else if (xpp.getName().equals("groundspeak:encoded_hints")) { 		    			
		    			currentCache.encodedHints = xpp.nextText().trim();
		    		} else if (xpp.getName().equals("gsak:LatBeforeCorrect")) {
		    			// Whichever of the two gsak coordinate tags comes first allocates the
		    			// array, so they work in either order.
		    			if (!currentCache.hasCorrectedCoords) {
		    				currentCache.hasCorrectedCoords = true;
		    				currentCache.correctedCoords = new int[2];
		    			}
		    			currentCache.correctedCoords[0] = (int) (parseDouble(xpp.nextText()) * 1E6);
		    		} else if (xpp.getName().equals("gsak:LonBeforeCorrect")) {
		    			if (!currentCache.hasCorrectedCoords) {
		    				currentCache.hasCorrectedCoords = true;
		    				currentCache.correctedCoords = new int[2];
		    			}
		    			currentCache.correctedCoords[1] = (int) (parseDouble(xpp.nextText()) * 1E6);
		    		} else if (xpp.getName().equals("desc")) {
		    			// In a wpt, desc names the companion waypoint, not the cache.
		    			currentWaypoint.name = xpp.nextText();
		    		} else if (xpp.getName().equals("url")) {
		    			//skip
		    		} else if (xpp.getName().equals("urlname")) {
		    			//skip
		    		} else if (xpp.getName().equals("sym")) {
		    			String symbol = xpp.nextText();
		    			//mark the cache as found if the symbol says so
		    			if (symbol.toLowerCase(Locale.US).contains("found")) {
		    				currentCache.found = true;
		    			}
		    		} else if (xpp.getName().equals("cmt")) {
		    			currentWaypoint.comment = xpp.nextText();
		    		} else if (xpp.getName().equals("type")) {
		    			// The plain GPX type tag sets the same flags as groundspeak:type but
		    			// leaves the cache type alone.
		    			String type = xpp.nextText();
		    			if (type.startsWith("Geocache")) {
		    				if (type.toLowerCase(Locale.US).contains("found")) {
		    					currentCache.found = true;
		    				}
		    				hasGeocache = true;
		    			} else if (type.startsWith("Waypoint")) {
		    				currentWaypoint.type = type.substring("Waypoint|".length());
		    				hasWaypoint = true;
		    			}
		    		} else if (xpp.getName().equals("groundspeak:state")
		    				|| xpp.getName().equals("groundspeak:country")
		    				|| xpp.getName().equals("groundspeak:travelbug")) {
		    			//skip
		    		} else if (xpp.getName().equals("groundspeak:travelbugs")) {
		    			inTravelbugs = true;
		    		} else if (xpp.getName().equals("gsak:GcNote")) {
		    			currentCache.geocacheNote = xpp.nextText();
		    		} else if (xpp.getName().equals("gsak:CacheImage")) {
		    			// The image is added to the cache at once and filled in by the inImage
		    			// branch until its closing tag.
		    			currentImage = new CacheImage();
		    			currentImage.source = CacheImage.ImageSource.CACHE;
		    			currentCache.images.add(currentImage);
		    			inImage = true;
		    		} else if (xpp.getName().equals("gsak:LogImage")) {
		    			currentImage = new CacheImage();
		    			currentImage.source = CacheImage.ImageSource.LOGS;
		    			currentCache.images.add(currentImage);		    			
		    			inImage = true;
		    		} else if (xpp.getName().equals("groundspeak:attribute")) {
		    			// A missing or non-numeric inc or id drops only this attribute. An inc of
		    			// 1 means enabled.
		    			try {
			    			NamedToggle tmp = new NamedToggle();
			    			tmp.enabled = Integer.parseInt(xpp.getAttributeValue(null, "inc")) == 1;
			    			tmp.option = CacheAttribute.fromId(Integer.parseInt(xpp.getAttributeValue(null, "id")));
			    			currentCache.attributes.add(tmp);
		    			} catch (Exception ex) {/*ignore*/}
		    			
		    		} else if (xpp.getName().equals("groundspeak:attributes")) {		    			
		    		} else if (xpp.getName().equals("groundspeak:placed_by")) {		    			
		    		} else if (xpp.getName().startsWith("gsak:FavPoints")) {		    			
		    			currentCache.favoritePoints = parseInt(xpp.nextText());		    			
		    		} else if (xpp.getName().startsWith("gsak:")) {
		    			//skip all unknown gsak tags
		    		} else if (xpp.getName().equals("groundspeak:logs")) {
		    			inLog = true;
		    		} else {
		    			TraceLog.logVerbose("Unknown Start tag [active cache] " + xpp.getName());
		    		}
		    	} else if (eventType == XmlPullParser.END_TAG) {
		    		// Closing tags clear the section flags, which hands the following start tags
		    		// back to the cache-level branches.
		    		if (xpp.getName().equals("groundspeak:logs")) {
		    			inLog = false;
		    		} else if (xpp.getName().equals("gsak:CacheImage")) {
		    			inImage = false;
		    		} else if (xpp.getName().equals("gsak:LogImage")) {
		    			inImage = false;
		    		} else if (xpp.getName().equals("groundspeak:travelbugs")) {
		    			inTravelbugs = false;
		    		} else if (xpp.getName().equals("groundspeak:attributes")) {
		    			
		    		} else if (xpp.getName().equals("wpt")) {
		    			// Only entries whose type tag set one of the flags are kept; anything else
		    			// is dropped at its closing tag.
		    			if (hasGeocache || hasWaypoint) {
		    				try {
				    			if (hasGeocache) {
					    			//lab caches get an LB code derived from the GC code
					    			if (currentCache.type.equals(CacheType.LAB) && countryCode != null) {
					    				currentCache.code = "LB" + countryCode.substring(2);
					    			}
					    			caches.add(currentCache);
				    			} else if (hasWaypoint) {
				    				//handle waypoint
				    				if (currentWaypoint.code.length() > 2) {
				    					CacheStore.saveWaypoint("GC" + currentWaypoint.code.substring(2), currentWaypoint.dbName, currentWaypoint);
				    				}
				    			}
		    				} catch (Exception ex) {
		    					TraceLog.logException(ex);
		    				} finally {
		    					currentCache = null;
		    					hasGeocache = false;
		    					hasWaypoint = false;
		    				}
		    			} else {
		    				currentCache = null;
		    				hasGeocache = false;
		    				hasWaypoint = false;
		    			}
		    		}
		    	}
		    	// The batch check runs after advancing, so at most 50 caches are held before a
		    	// bulk insert. The same Vector is then cleared for reuse.
		    	eventType = xpp.next();
		    	
		    	if (caches.size() >= 50) {
		    		gcdcp.bulkInsertCaches(GCDContentProvider.buildCacheUri(origin), caches);
		    		caches.clear();
		    	}
		    }
		    // Caches left over when the document ends, fewer than 50, are inserted here.
		    if (caches.size() > 0) {
		    	gcdcp.bulkInsertCaches(GCDContentProvider.buildCacheUri(origin), caches);
		    }
		} catch (Exception ex) {
			TraceLog.logException(ex);
		} finally {
			// The wrapper, the raw stream and the provider client are all released, whether
			// parsing succeeded or failed.
			if (cis != null) {
				cis.close();
			}
			if (data != null) {
				data.close();
			}
			if (cpc != null) {
				cpc.release();
			}
		}
	}
	
	/**
	 * Builds one Waypoint per wpt from a file of standalone waypoints and saves each through
	 * CacheStore when its wpt closes.
	 */
	public static void importWaypoints(InputStream data, String origin, Messenger msgr) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory;
		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser xpp = factory.newPullParser();
		CountingInputStream cis = new CountingInputStream(data);
		xpp.setInput(cis, null);		
		ContentProviderClient cpc = null;
		
		try {
			cpc = MainApplication.getAppContentResolver().acquireContentProviderClient(GCDContentProvider.buildCacheUri(origin));
			GCDContentProvider gcdcp = (GCDContentProvider) cpc.getLocalContentProvider();
			int eventType = xpp.getEventType();		    
		    Waypoint currentWaypoint = null;
		    
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	
		    	//ignore text
		    	if (eventType == XmlPullParser.TEXT) {		          
		    		eventType = xpp.next();
		    		continue;
		    	}
		    	
		    	if (eventType == XmlPullParser.START_TAG) {
	    			// The wpt start tag falls through to the child checks below as well, but none
	    			// of them match "wpt".
	    			if (xpp.getName().equals("wpt")) {
	    				//create a new waypoint
	    				currentWaypoint = new Waypoint(Waypoint.TYPE_UNKNOWN);
	    				
	    				int lat = (int) (parseDouble(xpp.getAttributeValue(null, "lat")) * 1E6);
	    				int lon = (int) (parseDouble(xpp.getAttributeValue(null, "lon")) * 1E6);
	    				currentWaypoint.coordinates[0] = lat;
	    				currentWaypoint.coordinates[1] = lon;		
	    				currentWaypoint.dbName = origin;
	    			}
	    			
	    			if (currentWaypoint != null) {    			
	    				if (xpp.getName().equals("cmt")) {
	    					currentWaypoint.comment = xpp.nextText();
	    				} else if (xpp.getName().equals("desc")) {
	    					currentWaypoint.name = xpp.nextText();
	    				} else if (xpp.getName().equals("sym")) {
	    					currentWaypoint.type = xpp.nextText();
	    				} else if (xpp.getName().equals("name")) {
	    					currentWaypoint.code = xpp.nextText();
	    					// The parent cache code swaps the first two characters for "GC". A
	    					// name shorter than two characters throws, and the outer catch then
	    					// ends the import.
	    					currentWaypoint.cacheCode = "GC" + currentWaypoint.code.substring(2);
			    		}
	    			}
		    	} else if (eventType == XmlPullParser.END_TAG) {
	    			if (xpp.getName().equals("wpt")) {
	    				// A wpt that had no name tag is saved with a null cache code.
	    				CacheStore.saveWaypoint(currentWaypoint.cacheCode, currentWaypoint.dbName, currentWaypoint);	    				
	    				currentWaypoint = null;
	    			}
		    	}
		    	eventType = xpp.next();
		    }
		} catch (Exception ex) {
			TraceLog.logException(ex);
		} finally {
			if (cis != null) {
				cis.close();
			}
			if (data != null) {
				data.close();
			}
			if (cpc != null) {
				cpc.release();
			}
		}
	}
	
	/**
	 * Timestamps are parsed as GMT. parse reads from the start of the string and ignores trailing
	 * text, so a value ending in "Z" or in milliseconds still parses.
	 */
	private final static @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * These number helpers return 0 for null or malformed text; for example, "abc" and a missing
	 * attribute both give 0.
	 */
	private static double parseDouble(String s) {
		try {
			return Double.valueOf(s);
		} catch (Exception ex) {
			return 0;
		}
	}

	private static float parseFloat(String s) {
		try {
			return Float.valueOf(s);
		} catch (Exception ex) {
			return 0;
		}
	}
	
	private static long parseLong(String s) {
		try {
			return Long.valueOf(s);
		} catch (Exception ex) {
			return 0;
		}
	}
	
	private static int parseInt(String s) {
		try {
			return Integer.valueOf(s);
		} catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Dates from the file are parsed as GMT. When the originator from the header email matches one
	 * of the two fixed sender addresses, the date is formatted through formatPacificDate;
	 * otherwise through formatGmtDate. An unparseable or null date yields the formatted epoch
	 * instead of an error.
	 */
	private static String parseDate(String date, String originator) {
		try {			
			Date mDate = dateFormat.parse(date);
			if (originator != null && (originator.equals("contact@geocaching.com") || originator.equals("contact@groundspeak.com"))) {
				return DateFormatter.formatPacificDate(mDate);
			}
			return DateFormatter.formatGmtDate(mDate);
		} catch (Exception ex) {
			return DateFormatter.formatGmtDate(new Date(0));
		}
	}
}
