/*
 * Shared state of a geocache, held in public fields that subclasses and loaders fill directly.
 * Position is kept as two integer microdegree values and turned into degrees or a map GeoPoint on
 * demand. Ownership is judged by comparing ownerId with the signed-in user id from SessionPrefs.
 * The four pending flags start true, so a new instance reports every part as still unread until a
 * loader clears them.
 */
package com.evrevia.geocache;

import com.evrevia.enums.CacheType;
import com.evrevia.logtype.LogType;
import com.evrevia.api.SessionPrefs;

import org.oscim.core.GeoPoint;

/**
 * What every geocache has, stored or live: where it is kept, code, name, type, position and the
 * user's state. The pending flags tell which parts are still to be read from the database.
 */
public abstract class GeocacheBase {
    /** The database the cache is kept in. */
    public String dbName;
    public String code;
    public String name = "";
    public CacheType type = CacheType.OTHER;
    /** Latitude and longitude in microdegrees. */
    public int[] coordinates = new int[2];
    public boolean archived = false;
    public boolean tempDisabled = false;
    public boolean found = false;
    public boolean hasCorrectedCoords = false;
    public long ownerId = -1;
    public String ownerName = "";
    public String userNote = "";
    /** When the details were last fetched, in milliseconds. */
    public long lastUpdated = 0;
    public String cachedLabel;

    public boolean cachePending = true;
    public boolean attributesPending = true;
    public boolean imagesPending = true;
    public boolean memoPending = true;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /** The letter stored in the Caches.CacheType column. */
    public String getCacheType() {
        return type.name();
    }

    /** A map marker carries its cache's type letter as its hint. */
    public String getHint() {
        return type.name();
    }

    /** The log type a find of this cache is written as. */
    public LogType getFoundLogType() {
        return type.foundItType;
    }

    public double getLatitude() {
        // Microdegrees to degrees, e.g. 52520000 becomes 52.52.
        return coordinates[0] / 1e6;
    }

    public double getLongitude() {
        return coordinates[1] / 1e6;
    }

    public GeoPoint getGeoPoint() {
        // Passes the microdegree ints straight to GeoPoint's integer constructor, with no trip
        // through doubles.
        return new GeoPoint(coordinates[0], coordinates[1]);
    }

    public boolean isFound() {
        return found;
    }

    /** Owned by the signed-in user. */
    public boolean isOwned() {
        Long userId = SessionPrefs.getUserId();
        // A null id or -1 means nobody is signed in, so nothing counts as owned; this also keeps a
        // cache whose ownerId is still its -1 default from matching.
        return userId != null && userId != -1 && ownerId == userId;
    }

    /** Archived or disabled caches are drawn highlighted. */
    public boolean isHighlighted() {
        return archived || tempDisabled;
    }
}
