package com.evrevia.geocache;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.ApiResult;
import com.evrevia.api.GcCodeEncoder;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.live.SearchGeocaches;
import com.evrevia.logtype.CacheAttribute;
import com.evrevia.logtype.LogType;
import com.evrevia.enums.CacheType;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.avatar.AvatarStore;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.gcapi_common.enums.SIZE_TYPES;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.Rot13Encoder;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.json.JSONException;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds parsed API data plus a cached location and cached drawables. The parse methods upsert logs
 * and waypoints into the existing lists instead of replacing them, and they reset the cached
 * drawables so these reflect the new data.
 */
public class Geocache extends GeocacheBase {
    public Vector<com.evrevia.ui.listeners.waypoint.Waypoint> listItems;
    public Location location;
    public int[] correctedCoords;
    public String placedBy = "";
    public int favoritePoints = 0;
    public String containerType = "";
    public String placedDate = "";
    public boolean shortDescriptionIsHtml = false;
    public boolean longDescriptionIsHtml = false;
    public String longDescription = "";
    public String shortDescription = "";
    public String encodedHints = "";

    public String displayName = "";

    public float difficulty = 1.0f;
    public float terrain = 1.0f;

    public String geocacheNote = "";

    public Vector<LogEntry> logs = null;
    public Vector<Waypoint> waypoints = null;
    public Float scoreOne = Float.NaN;
    public Float scoreTwo = Float.NaN;
    public Float scoreThree = Float.NaN;


    public Drawable icon;
    public Drawable overlayIcon;

    public Geocache(String url) {
        this.dbName = url;
    }

    private Geocache() {
    }

    public void clearIconCache() {
        CacheStore.saveCache(this);
    }

    /**
     * return composed, appropriate icon for this geocache.
     *
     * @param recalculate whether to explicitly recalculate the icon.
     * @return the cache type icon, overlaid to indicate Found, Owned or corrected coordinates.
     */
    public Drawable getIcon(boolean recalculate) {
        // Nulling the cached icon forces buildIcon to compose it again from the current state.
        if (recalculate) {
            icon = null;
        }

        return buildIcon();
    }

    /**
     * The icon is composed once and cached until a parse or clearCache nulls it. Only one overlay
     * is used: Found takes precedence over Owned, and Owned over corrected coordinates.
     */
    public Drawable buildIcon() {
        if (icon == null) {
            icon = DrawableCache.get(type.cacheIcon);
            if (isFound()) {
                icon = new LayerDrawable(new Drawable[]{icon, DrawableCache.typeOverlayFound});
            } else if (isOwned()) {
                icon = new LayerDrawable(new Drawable[]{icon, DrawableCache.typeOverlayOwned});
            } else if (hasCorrectedCoords) {
                icon = new LayerDrawable(new Drawable[]{icon, DrawableCache.typeOverlayCorrected});
            }
        }
        return icon;
    }

    /**
     * Cached the same way as buildIcon, but the only overlay ever applied is the
     * corrected-coordinates one.
     */
    public Drawable buildOverlayIcon() {
        if (overlayIcon == null) {
            overlayIcon = DrawableCache.get(type.cacheIcon);
            if (hasCorrectedCoords) {
                overlayIcon = new LayerDrawable(new Drawable[]{overlayIcon, DrawableCache.typeOverlayCorrected});
            }
        }
        return overlayIcon;
    }

    /**
     * Adds a log image unless one is known: an image counts as known only when both its log id
     * and its URL match an existing LOGS image. A changed URL therefore adds a second entry, and
     * the old one stays.
     */
    private void addLogImage(CacheImage image) {
        boolean known = false;
        for (CacheImage existingImage : images) {
            if (existingImage.source.equals(CacheImage.ImageSource.LOGS)
                    && (existingImage.logId == image.logId && existingImage.url.equals(image.url))) {
                known = true;
            }
        }

        if (!known) {
            images.add(image);
        }
    }

    /** The marker the map and the compass show for this cache. */
    public com.evrevia.ui.listeners.waypoint.Waypoint getMarker() {
        return toListItem().setLabel(name);
    }

    public com.evrevia.ui.listeners.waypoint.Waypoint toListItem() {
        return new com.evrevia.ui.listeners.waypoint.Waypoint()
            .setCode(code)
            .setUrl(dbName)
            .setHighlighted(isHighlighted())
            .setIcon(buildIcon())
            .setPosition(getGeoPoint())
            .setHint(getHint())
            .setDisabled(false);
    }

    @Override
    public String toString() {
        return name;
    }

    // transforms our internal representation into something the Location class can understand.
    public Location getLocation() {
        // Cached until a parse or clearCache nulls location. coordinates hold microdegrees, so 47123456
        // becomes 47.123456.
        if (location != null) return location;

        location = new Location("gps");
        location.setLatitude((double) coordinates[0] / 1e6);
        location.setLongitude((double) coordinates[1] / 1e6);
        return location;
    }

    // transforms our internal representation into something the Location class can understand.
    public Location getCorrectedLocation() {
        // A new Location is built on each call. Without corrected coordinates this falls back to
        // the cached plain location.
        if (hasCorrectedCoords) {
            Location loc = new Location("gps");
            loc.setLatitude((double) correctedCoords[0] / 1e6);
            loc.setLongitude((double) correctedCoords[1] / 1e6);
            return loc;
        }
        return getLocation();
    }

    private Drawable sizeIcon;

    /**
     * @return an icon indicating the cache size.
     */
    public Drawable getSizeIcon() {
        // Matching ignores case, and any unlisted value, including the empty default, gets the
        // "other" icon. The result stays cached until a parse resets sizeIcon.
        if (sizeIcon == null) {
            if (containerType.equalsIgnoreCase("Micro"))
                sizeIcon = DrawableCache.get(R.drawable.size_micro);
            else if (containerType.equalsIgnoreCase("Small"))
                sizeIcon = DrawableCache.get(R.drawable.size_small);
            else if (containerType.equalsIgnoreCase("Regular"))
                sizeIcon = DrawableCache.get(R.drawable.size_regular);
            else if (containerType.equalsIgnoreCase("Large"))
                sizeIcon = DrawableCache.get(R.drawable.size_large);
            else if (containerType.equalsIgnoreCase("Not chosen"))
                sizeIcon = DrawableCache.get(R.drawable.size_not_chosen);
            else if (containerType.equalsIgnoreCase("Other"))
                sizeIcon = DrawableCache.get(R.drawable.size_other);
            else if (containerType.equalsIgnoreCase("Virtual"))
                sizeIcon = DrawableCache.get(R.drawable.size_virtual);
            else // default to the "other" icon
                sizeIcon = DrawableCache.get(R.drawable.size_other);
        }
        return sizeIcon;
    }

    public Vector<CacheImage> images;
    public Vector<NamedToggle> attributes;
    public boolean showLogs = true;
    public boolean showImages = true;
    public boolean showWaypoints = true;
    public boolean showAttributes = true;


    // parse a full cache record; records with a MaxDetailCount of 10000 only get the basic details.
    public void parseDetails(JsonObject geocache) throws JSONException {
        // The basic path never touches images, attributes, waypoints or logs, so those keep their
        // previous contents.
        if (geocache.getInt("MaxDetailCount") == 10000) {
            parseBasicDetails(geocache);
            return;
        }

        // The code is read from the record only when not yet set, so a known code is never
        // overwritten.
        if (code == null) code = geocache.getString("Code");

        name = geocache.getString("Name");
        archived = geocache.getBoolean("Archived");

        location = null; // invalidate cached location.

        placedBy = geocache.getString("PlacedBy");
        ownerId = geocache.getObject("Owner").getInt("Id");
        difficulty = (float) geocache.getDouble("Difficulty");
        terrain = (float) geocache.getDouble("Terrain");
        // The -0800 and -0700 offsets are rewritten to -0000 before parsing, so the written clock
        // time is read as UTC.
        placedDate = DateFormatter.formatLongDate(
            GcApiClient.parseDate(
                geocache.getString("UTCPlaceDate").replace("-0800", "-0000").replace("-0700", "-0000")));

        longDescription = geocache.getString("LongDescription");
        shortDescription = geocache.getString("ShortDescription");
        longDescriptionIsHtml = geocache.getBoolean("LongDescriptionIsHtml");
        shortDescriptionIsHtml = geocache.getBoolean("ShortDescriptionIsHtml");
        encodedHints = geocache.getString("EncodedHints");
        found = geocache.getBoolean("HasbeenFoundbyUser");
        // The API flag is stored inverted.
        tempDisabled = !geocache.getBoolean("Available");
        favoritePoints = geocache.getInt("FavoritePoints");
        containerType = geocache.getObject("ContainerType").getString("ContainerTypeName");
        geocacheNote = geocache.getString("GeocacheNote");


        // set up images, keeping only the log images.
        if (images == null) {
            images = new Vector<CacheImage>();
        } else {
            Vector<CacheImage> tmp = new Vector<CacheImage>();
            for (CacheImage i: images) {
                if (i.source.equals(CacheImage.ImageSource.LOGS))
                    tmp.add(i);
            }
            images = tmp;
        }

        JsonArray imgarray = geocache.getArray("Images");

        for (int i = 0; i < imgarray.size(); i++) {
            JsonObject img = (JsonObject)imgarray.get(i);

            CacheImage image = new CacheImage();
            image.source = CacheImage.ImageSource.CACHE;
            image.description = img.getString("Description");
            image.url = img.getString("Url");
            image.name = img.getString("Name");

            images.add(image);
        }

        // attribute list can be fully replaced.
        attributes = new Vector<NamedToggle>();
        JsonArray attributearray = geocache.getArray("Attributes");

        for (int i = 0; i < attributearray.size(); i++) {
            JsonObject attr = (JsonObject)attributearray.get(i);

            NamedToggle entry = new NamedToggle();
            entry.option = CacheAttribute.fromId(attr.getInt("AttributeTypeID"));
            entry.enabled = attr.getBoolean("IsOn");
            attributes.add(entry);
        }

        Date oldestUpdate = null;

        JsonArray userWaypoints = geocache.getArray("UserWaypoints");

        for (int i = 0; i < userWaypoints.size(); i++) {
            JsonObject wp = (JsonObject)userWaypoints.get(i);

            // a user waypoint counts as corrected coordinates if it is flagged as such or carries
            // the app's update description; the one with the latest date wins.
            if (wp.getBoolean("IsCorrectedCoordinate") ||
                wp.getString("Description").equals(
                    MainApplication.getAppContext().getString(R.string.user_wp_updated_via_gcd))) {

                Date testDate = GcApiClient.parseDate(wp.getString("UTCDate"));

                // if we have no comparison date yet, or this waypoint is not older,
                // use it instead.
                if (oldestUpdate == null || !testDate.before(oldestUpdate)) {
                    oldestUpdate = testDate;
                    // Degrees are scaled to microdegrees and truncated toward zero, so
                    // -122.4194159 becomes -122419415. Anything within ±180 degrees fits in an
                    // int.
                    int[] tmpCoord = {
                        (int) (wp.getDouble("Latitude") * 1e6),
                        (int) (wp.getDouble("Longitude") * 1e6)};

                    coordinates[0] = tmpCoord[0];
                    coordinates[1] = tmpCoord[1];

                    hasCorrectedCoords = true;
                }
            }
        }

        JsonArray waypointList = geocache.getArray("AdditionalWaypoints");

        // keep existing waypoints, only create the list if missing.
        if (waypoints == null) waypoints = new Vector<Waypoint>();

        // Waypoints missing from the record are kept. Matching is by code, and every stored
        // waypoint with that code is updated, since the inner loop does not stop at the first
        // match.
        for (int i = 0; i < waypointList.size(); i++) {
            JsonObject wp = (JsonObject)waypointList.get(i);

            // does this waypoint already exist?
            boolean found = false;

            for (Waypoint entry: waypoints) {
                if (entry.code.equals(wp.getString("Code"))) {
                    // Cuts off the first nine characters, the length of "Waypoint|", without
                    // checking that they match. "Waypoint|Parking Area" gives "Parking Area", and
                    // a shorter Type throws StringIndexOutOfBoundsException.
                    String type = wp.getString("Type").substring("Waypoint|".length());

                    // a changed type invalidates the cached icon and label.
                    if (!entry.type.equals(type)) {
                        entry.cachedIcon = null;
                        entry.cachedLabel = null;
                        entry.type = type;
                    }

                    entry.name = wp.getString("Description");
                    entry.comment = wp.getString("Comment");

                    // some waypoints lack coordinates entirely. these will fail here.
                    try {
                        // If a read fails, the existing coordinates are kept, possibly with only
                        // the latitude replaced.
                        entry.coordinates[0] = (int) (wp.getDouble("Latitude") * 1e6);
                        entry.coordinates[1] = (int) (wp.getDouble("Longitude") * 1e6);
                    } catch (Exception ex) {}
                    found = true;
                }
            }

            if (!found) {
                Waypoint entry = new Waypoint(wp.getString("Type").substring("Waypoint|".length()));
                entry.code = wp.getString("Code");
                entry.cachedIcon = null;
                entry.cachedLabel = null;
                entry.name = wp.getString("Description");
                entry.comment = wp.getString("Comment");
                entry.coordinates = new int[2];
                entry.cacheCode = code;
                entry.dbName = dbName;

                // some waypoints lack coordinates entirely. these will fail here.
                try {
                    entry.coordinates[0] = (int) (wp.getDouble("Latitude") * 1e6);
                    entry.coordinates[1] = (int) (wp.getDouble("Longitude") * 1e6);
                } catch (Exception ex) {
                    // A new waypoint without coordinates gets (0, 0), which findWaypoint treats as
                    // having no position and never returns.
                    entry.coordinates[0] = 0;
                    entry.coordinates[1] = 0;
                }
                waypoints.add(entry);
            }
        }

        JsonArray logArray = geocache.getArray("GeocacheLogs");

        if (logs == null) logs = new Vector<LogEntry>();

        // List of users' avatar URLs for bulk update in the database
        Vector<AvatarStore.AvatarEntry> avatars = new Vector<AvatarStore.AvatarEntry>(logArray.size());

        for (int i = 0; i < logArray.size(); i++) {
            JsonObject entry = (JsonObject)logArray.get(i);
            
            avatars.add(new AvatarStore.AvatarEntry(
                entry.getObject("Finder").getLong("Id"), entry.getObject("Finder").getString("AvatarUrl")));

            boolean found = false;

            // Every stored log with this ID is updated, since the loop does not stop at the first
            // match. New logs are appended, which is why the list is sorted after all upserts.
            for (LogEntry l: logs) {
                if (l.logId == entry.getLong("ID")) {
                    // entry is known, update it in place.

                    String dateString = entry.getString("VisitDate")
                        .replace("-0800", "-0000").replace("-0700", "-0000");

                    // publish listings use the creation date instead of the visit date.
                    if (LogType.fromName(
                            entry.getObject("LogType").getString("WptLogTypeName")).equals(LogType.PUBLISH_LISTING)) {
                        // The creation date replaces the visit date whole and skips the
                        // -0800/-0700 rewrite applied above.
                        dateString = entry.getString("UTCCreateDate");
                    }

                    // if the string is missing an offset, just assume UTC straight up
                    if (!dateString.contains("+") && !dateString.contains("-")) dateString += "-0000";

                    l.date = DateFormatter.formatLongDate(
                        GcApiClient.parseDate(dateString));

                    LogType newType = LogType.fromName(
                            entry.getObject("LogType").getString("WptLogTypeName"));

                    if (!l.type.equals(newType)) {
                        l.type = newType;
                    }

                    l.finder = entry.getObject("Finder").getString("UserName");
                    l.finderId = entry.getObject("Finder").getLong("Id");
                    l.setText(entry.getString("LogText"));

                    // Updated coordinates are set only when UpdatedLatitude is present; otherwise
                    // any earlier value stays.
                    if (!entry.getRaw("UpdatedLatitude").equals(JsonObject.NOT_FOUND)) {
                        l.updatedCoords = new int[2];
                        l.updatedCoords[0] = (int) (entry.getDouble("UpdatedLatitude") * 1e6);
                        l.updatedCoords[1] = (int) (entry.getDouble("UpdatedLongitude") * 1e6);
                    }

                    found = true;
                }
            }

            if (!found) {
                LogEntry log = new LogEntry();
                log.logId = entry.getLong("ID");

                String dateString = entry.getString("VisitDate")
                    .replace("-0800", "-0000").replace("-0700", "-0000");

                // publish listings use the creation date instead of the visit date.
                if (LogType.fromName(entry.getObject("LogType").getString("WptLogTypeName")).equals(LogType.PUBLISH_LISTING)) {
                    dateString = entry.getString("UTCCreateDate");
                }

                // if the string is missing an offset, just assume UTC straight up
                if (!dateString.contains("+") && !dateString.contains("-")) dateString += "-0000";

                log.date = DateFormatter.formatLongDate(GcApiClient.parseDate(dateString));

                log.type = LogType.fromName(
                        entry.getObject("LogType").getString("WptLogTypeName"));

                log.finder = entry.getObject("Finder").getString("UserName");
                log.finderId = entry.getObject("Finder").getLong("Id");
                log.setText(entry.getString("LogText"));

                if (!entry.getRaw("UpdatedLatitude").equals(JsonObject.NOT_FOUND)) {
                    log.updatedCoords = new int[2];
                    log.updatedCoords[0] = (int) (entry.getDouble("UpdatedLatitude") * 1e6);
                    log.updatedCoords[1] = (int) (entry.getDouble("UpdatedLongitude") * 1e6);
                }

                logs.add(log);
            }

            // add the log images not yet known by log id and url.
            JsonArray logImgarray = entry.getArray("Images");

            for (int j = 0; j < logImgarray.size(); j++) {
                JsonObject img = (JsonObject)logImgarray.get(j);

                CacheImage image = new CacheImage();
                image.source = CacheImage.ImageSource.LOGS;
                image.description = img.getString("Description");
                image.url = img.getString("Url");
                image.name = img.getString("Name");
                image.logId = (int) entry.getLong("ID");
                addLogImage(image);
            }
        }

        // Save all the avatar entries into the DB
        AvatarStore.saveAll(avatars);

        // keep the logs sorted by date.
        Collections.sort(logs, LogEntry.DATE_ORDER);

        type = CacheType.fromId(geocache.getObject("CacheType").getInt("GeocacheTypeId"));

        // wipe cached helper fields derived from the old data.
        cachedLabel = null;
        icon = null;
        overlayIcon = null;
        sizeIcon = null;

        // coordinates may now hold a corrected user waypoint position, so the record's own Latitude and
        // Longitude go into correctedCoords instead. Nothing in this class sets hasCorrectedCoords
        // back to false, so once it is true, later parses keep taking this branch. If a read
        // throws, the earlier values remain, possibly with only the latitude replaced.
        if (hasCorrectedCoords) {
            if (correctedCoords == null) correctedCoords = new int[2];

            try {
                correctedCoords[0] = (int) (geocache.getDouble("Latitude") * 1e6);
                correctedCoords[1] = (int) (geocache.getDouble("Longitude") * 1e6);
            } catch (Exception ex) {}

        } else {
            try {
                coordinates[0] = (int) (geocache.getDouble("Latitude") * 1e6);
                coordinates[1] = (int) (geocache.getDouble("Longitude") * 1e6);
            } catch (Exception ex) {}
        }
    }

    /**
     * parse only the basic details and the corrected coordinates, without images, attributes,
     * waypoints and logs.
     * @param geocache JSON record of the geocache
     * @throws JSONException
     */
    public void parseBasicDetails(JsonObject geocache ) throws JSONException {

        if (code == null) code = geocache.getString("Code");

        name = geocache.getString("Name");
        archived = geocache.getBoolean("Archived");

        location = null; // invalidate cached location.

        placedBy = geocache.getString("PlacedBy");
        ownerId = geocache.getObject("Owner").getInt("Id");
        difficulty = (float) geocache.getDouble("Difficulty");
        terrain = (float) geocache.getDouble("Terrain");
        placedDate = DateFormatter.formatLongDate(
            GcApiClient.parseDate(
            geocache.getString("UTCPlaceDate").replace("-0800", "-0000").replace("-0700", "-0000")));
        found = geocache.getBoolean("HasbeenFoundbyUser");
        tempDisabled = !geocache.getBoolean("Available");
        favoritePoints = geocache.getInt("FavoritePoints");
        containerType = geocache.getObject("ContainerType").getString("ContainerTypeName");
        geocacheNote = geocache.getString("GeocacheNote");

        Date oldestUpdate = null;

        JsonArray userWaypoints = geocache.getArray("UserWaypoints");

        for (int i = 0; i < userWaypoints.size(); i++) {
            JsonObject wp = (JsonObject)userWaypoints.get(i);

            // a user waypoint counts as corrected coordinates if it is flagged as such or carries
            // the app's update description; the one with the latest date wins.
            if (wp.getBoolean("IsCorrectedCoordinate") ||
                wp.getString("Description").equals(
                    MainApplication.getAppContext().getString(R.string.user_wp_updated_via_gcd))) {

                Date testDate = GcApiClient.parseDate(wp.getString("UTCDate"));

                // if we have no comparison date yet, or this waypoint is not older,
                // use it instead.
                if (oldestUpdate == null || !testDate.before(oldestUpdate)) {
                    oldestUpdate = testDate;
                    int[] tmpCoord = {
                        (int) (wp.getDouble("Latitude") * 1e6),
                        (int) (wp.getDouble("Longitude") * 1e6)};

                    coordinates[0] = tmpCoord[0];
                    coordinates[1] = tmpCoord[1];

                    hasCorrectedCoords = true;
                }
            }
        }

        type = CacheType.fromId(geocache.getObject("CacheType").getInt("GeocacheTypeId"));

        // wipe cached helper fields derived from the old data.
        cachedLabel = null;
        icon = null;
        overlayIcon = null;
        sizeIcon = null;

        // Same split as in parseDetails: the record's position goes to correctedCoords whenever
        // hasCorrectedCoords is set, and to coordinates otherwise.
        if (hasCorrectedCoords) {
            if (correctedCoords == null) correctedCoords = new int[2];

            try {
                correctedCoords[0] = (int) (geocache.getDouble("Latitude") * 1e6);
                correctedCoords[1] = (int) (geocache.getDouble("Longitude") * 1e6);
            } catch (Exception ex) {}

        } else {
            try {
                coordinates[0] = (int) (geocache.getDouble("Latitude") * 1e6);
                coordinates[1] = (int) (geocache.getDouble("Longitude") * 1e6);
            } catch (Exception ex) {}
        }
    }

    /**
     * Parse a list of log entries, storing each finder's avatar URL and replacing
     * the images of each parsed log.
     */
    public void parseLogs (JsonArray logArray) throws JSONException {

        if (logs == null) logs = new Vector<LogEntry>();

        for (int i = 0; i < logArray.size(); i++) {
            JsonObject entry = (JsonObject) logArray.get(i);

            ContentValues cv = new ContentValues();
            cv.put("userId", Long.valueOf(entry.getObject("Finder").getLong("Id")));
            cv.put("avatarUrl", entry.getObject("Finder").getString("AvatarUrl"));
            // There is one insert per log, so a finder with several logs in the array is written
            // once for each. parseDetails instead collects all avatars and saves them in one call.
            MainApplication.getAppContentResolver().insert(GCDContentProvider.avatarsUri, cv);

            LogEntry log = null;
            boolean found = false;

            for (LogEntry l : logs) {
                if (l.logId == entry.getLong("ID")) {
                    // entry is known, update it in place.

                    String dateString = entry.getString("VisitDate")
                        .replace("-0800", "-0000").replace("-0700", "-0000");

                    // publish listings use the creation date instead of the visit date.
                    if (LogType.fromName(
                            entry.getObject("LogType").getString("WptLogTypeName")).equals(LogType.PUBLISH_LISTING)) {
                        dateString = entry.getString("UTCCreateDate");
                    }

                    // if the string is missing an offset, just assume UTC straight up
                    if (!dateString.contains("+") && !dateString.contains("-")) dateString += "-0000";

                    l.date = DateFormatter.formatLongDate(
                        GcApiClient.parseDate(dateString));

                    LogType newType = LogType.fromName(
                            entry.getObject("LogType").getString("WptLogTypeName"));

                    if (!l.type.equals(newType)) {
                        l.type = newType;
                    }

                    l.finder = entry.getObject("Finder").getString("UserName");
                    l.finderId = entry.getObject("Finder").getLong("Id");
                    l.setText(entry.getString("LogText"));

                    if (!entry.getRaw("UpdatedLatitude").equals(JsonObject.NOT_FOUND)) {
                        l.updatedCoords = new int[2];
                        l.updatedCoords[0] = (int) (entry.getDouble("UpdatedLatitude") * 1e6);
                        l.updatedCoords[1] = (int) (entry.getDouble("UpdatedLongitude") * 1e6);
                    }

                    // log now points to the stored entry, so the image handling below applies to
                    // it.
                    log = l;
                    found = true;
                }
            }

            if (!found) {
                log = new LogEntry();
                log.logId = entry.getLong("ID");

                String dateString = entry.getString("VisitDate")
                    .replace("-0800", "-0000").replace("-0700", "-0000");

                // publish listings use the creation date instead of the visit date.
                if (LogType.fromName(entry.getObject("LogType").getString("WptLogTypeName")).equals(LogType.PUBLISH_LISTING)) {
                    dateString = entry.getString("UTCCreateDate");
                }

                // if the string is missing an offset, just assume UTC straight up
                if (!dateString.contains("+") && !dateString.contains("-")) dateString += "-0000";

                log.date = DateFormatter.formatLongDate(GcApiClient.parseDate(dateString));

                log.type = LogType.fromName(
                    entry.getObject("LogType").getString("WptLogTypeName"));

                log.finder = entry.getObject("Finder").getString("UserName");
                log.finderId = entry.getObject("Finder").getLong("Id");
                log.setText(entry.getString("LogText"));

                if (!entry.getRaw("UpdatedLatitude").equals(JsonObject.NOT_FOUND)) {
                    log.updatedCoords = new int[2];
                    log.updatedCoords[0] = (int) (entry.getDouble("UpdatedLatitude") * 1e6);
                    log.updatedCoords[1] = (int) (entry.getDouble("UpdatedLongitude") * 1e6);
                }

                logs.add(log);
            }

            // drop the known images of this log; they are replaced below.
            for (int j = images.size()-1; j >= 0; j--) {
                CacheImage existingImage = images.get(j);

                if (existingImage.source.equals(CacheImage.ImageSource.LOGS) && existingImage.logId == entry.getLong("ID")) {
                    images.remove(existingImage);
                }
            }

            // re-set the image list for this log.
            log.images.clear();
            JsonArray imgarray = entry.getArray("Images");

            for (int j = 0; j < imgarray.size(); j++) {
                JsonObject img = (JsonObject) imgarray.get(j);

                CacheImage image = new CacheImage();
                image.source = CacheImage.ImageSource.LOGS;
                image.description = img.getString("Description");
                image.url = img.getString("Url");
                image.name = img.getString("Name");
                image.logId = (int) entry.getLong("ID");

                log.images.add(image);
                images.add(image);
            }

        }

        // keep the logs sorted by date.
        Collections.sort(logs, LogEntry.DATE_ORDER);

        // wipe cached helper fields derived from the old data.
        cachedLabel = null;
        icon = null;
        overlayIcon = null;
        sizeIcon = null;
    }

    /**
     * Fill this cache from a geocache of the v1 API, the way parseDetails reads a live API record:
     * cache images and attributes are replaced, log images are kept, and waypoints and logs are
     * updated in the lists already loaded or added to them. The v1 API names users and logs by
     * reference code, whose id GcCodeEncoder.decode gives.
     */
    public void readFrom(com.evrevia.gcapi_v1.model.Geocache geocache) throws ParseException {
        if (code == null) code = geocache.getReferenceCode();

        name = geocache.getName();
        archived = com.evrevia.gcapi_v1.model.Geocache.StatusEnum.ARCHIVED.equals(geocache.getStatus());
        tempDisabled = com.evrevia.gcapi_v1.model.Geocache.StatusEnum.DISABLED.equals(geocache.getStatus());

        location = null; // invalidate cached location.

        placedBy = geocache.getOwnerAlias();
        if (geocache.getOwner() != null) {
            ownerId = GcCodeEncoder.decode(geocache.getOwner().getReferenceCode());
            ownerName = geocache.getOwner().getUsername();
        }
        difficulty = geocache.getDifficulty().floatValue();
        terrain = geocache.getTerrain().floatValue();
        placedDate = DateFormatter.formatLongDate(DateFormatter.parseUsDate(geocache.getPlacedDate()));

        // a status refresh asks for no texts: the stored ones stay
        if (geocache.getLongDescription() != null || geocache.getShortDescription() != null) {
            longDescription = geocache.getLongDescription();
            shortDescription = geocache.getShortDescription();
            longDescriptionIsHtml = Boolean.TRUE.equals(geocache.isContainsHtml());
            shortDescriptionIsHtml = Boolean.TRUE.equals(geocache.isContainsHtml());
        }
        if (geocache.getHints() != null) encodedHints = geocache.getHints();
        favoritePoints = geocache.getFavoritePoints();
        for (SIZE_TYPES size : SIZE_TYPES.values()) {
            if (size.size.getId() == geocache.getGeocacheSize().getId()) {
                containerType = size.getName();
            }
        }
        if (geocache.getUserData() != null) {
            found = geocache.getUserData().getFoundDate() != null;
            geocacheNote = geocache.getUserData().getNote();
        }

        // set up images, keeping only the log images when the reply lists the cache's images.
        if (images == null) {
            images = new Vector<CacheImage>();
        } else if (geocache.getImages() != null) {
            Vector<CacheImage> tmp = new Vector<CacheImage>();
            for (CacheImage i: images) {
                if (i.source.equals(CacheImage.ImageSource.LOGS))
                    tmp.add(i);
            }
            images = tmp;
        }

        if (geocache.getImages() != null) {
            for (com.evrevia.gcapi_v1.model.Image img : geocache.getImages()) {
                CacheImage image = new CacheImage();
                image.source = CacheImage.ImageSource.CACHE;
                image.description = img.getDescription();
                image.url = img.getUrl();
                images.add(image);
            }
        }

        // attribute list can be fully replaced when the reply has one.
        if (geocache.getAttributes() != null) {
            attributes = new Vector<NamedToggle>();
            for (com.evrevia.gcapi_v1.model.Attribute attr : geocache.getAttributes()) {
                NamedToggle entry = new NamedToggle();
                entry.option = CacheAttribute.fromId(attr.getId());
                entry.enabled = Boolean.TRUE.equals(attr.isOn());
                attributes.add(entry);
            }
        }

        // corrected coordinates are kept by the API with the user's data.
        if (geocache.getUserData() != null && geocache.getUserData().getCorrectedCoordinates() != null) {
            coordinates[0] = (int) (geocache.getUserData().getCorrectedCoordinates().getLatitude() * 1e6);
            coordinates[1] = (int) (geocache.getUserData().getCorrectedCoordinates().getLongitude() * 1e6);
            hasCorrectedCoords = true;
        }

        // keep existing waypoints, only create the list if missing; a waypoint's code is its
        // prefix followed by the cache code without its "GC".
        if (waypoints == null) waypoints = new Vector<Waypoint>();

        if (geocache.getAdditionalWaypoints() != null) {
            for (com.evrevia.gcapi_v1.model.AdditionalWaypoint wp : geocache.getAdditionalWaypoints()) {
                String wpCode = wp.getPrefix() + code.substring(2);
                boolean found = false;

                for (Waypoint entry: waypoints) {
                    if (entry.code.equals(wpCode)) {
                        // a changed type invalidates the cached icon and label.
                        if (!entry.type.equals(wp.getTypeName())) {
                            entry.cachedIcon = null;
                            entry.cachedLabel = null;
                            entry.type = wp.getTypeName();
                        }
                        entry.name = wp.getName();
                        entry.comment = wp.getDescription();
                        // some waypoints lack coordinates entirely; these keep the ones they had.
                        if (wp.getCoordinates() != null) {
                            entry.coordinates[0] = (int) (wp.getCoordinates().getLatitude() * 1e6);
                            entry.coordinates[1] = (int) (wp.getCoordinates().getLongitude() * 1e6);
                        }
                        found = true;
                    }
                }

                if (!found) {
                    Waypoint entry = new Waypoint(wp.getTypeName());
                    entry.code = wpCode;
                    entry.cachedIcon = null;
                    entry.cachedLabel = null;
                    entry.name = wp.getName();
                    entry.comment = wp.getDescription();
                    entry.coordinates = new int[2];
                    entry.cacheCode = code;
                    entry.dbName = dbName;
                    // a new waypoint without coordinates gets (0, 0), which means it has none.
                    if (wp.getCoordinates() != null) {
                        entry.coordinates[0] = (int) (wp.getCoordinates().getLatitude() * 1e6);
                        entry.coordinates[1] = (int) (wp.getCoordinates().getLongitude() * 1e6);
                    }
                    waypoints.add(entry);
                }
            }
        }

        if (logs == null) logs = new Vector<LogEntry>();

        // List of users' avatar URLs for bulk update in the database
        Vector<AvatarStore.AvatarEntry> avatars = new Vector<AvatarStore.AvatarEntry>();

        if (geocache.getGeocacheLogs() != null) {
            for (com.evrevia.gcapi_v1.model.GeocacheLog entry : geocache.getGeocacheLogs()) {
                long logId = GcCodeEncoder.decode(entry.getReferenceCode());
                long finderId = GcCodeEncoder.decode(entry.getOwner().getReferenceCode());
                avatars.add(new AvatarStore.AvatarEntry(finderId, entry.getOwner().getAvatarUrl()));

                LogEntry log = null;
                for (LogEntry l: logs) {
                    if (l.logId == logId) {
                        log = l;
                    }
                }
                // entry is known: update it in place, else add a new one.
                if (log == null) {
                    log = new LogEntry();
                    log.logId = logId;
                    logs.add(log);
                }

                log.date = DateFormatter.formatLongDate(DateFormatter.parseUsDate(entry.getLoggedDate()));
                log.type = LogType.fromWptLogTypeId(entry.getGeocacheLogType().getId());
                log.finder = entry.getOwner().getUsername();
                log.finderId = finderId;
                log.setText(entry.getText());

                // add the log images not yet known by log id and url.
                if (entry.getImages() != null) {
                    for (com.evrevia.gcapi_v1.model.Image img : entry.getImages()) {
                        CacheImage image = new CacheImage();
                        image.source = CacheImage.ImageSource.LOGS;
                        image.description = img.getDescription();
                        image.url = img.getUrl();
                        image.logId = logId;
                        addLogImage(image);
                    }
                }
            }
        }

        // Save all the avatar entries into the DB
        AvatarStore.saveAll(avatars);

        // keep the logs sorted by date.
        Collections.sort(logs, LogEntry.DATE_ORDER);

        type = CacheType.fromId(geocache.getGeocacheType().getId());

        // wipe cached helper fields derived from the old data.
        cachedLabel = null;
        icon = null;
        overlayIcon = null;
        sizeIcon = null;

        // With corrected coordinates the posted position goes to correctedCoords, as in
        // parseDetails; otherwise it is the cache's position.
        if (hasCorrectedCoords) {
            if (correctedCoords == null) correctedCoords = new int[2];
            correctedCoords[0] = (int) (geocache.getPostedCoordinates().getLatitude() * 1e6);
            correctedCoords[1] = (int) (geocache.getPostedCoordinates().getLongitude() * 1e6);
        } else {
            coordinates[0] = (int) (geocache.getPostedCoordinates().getLatitude() * 1e6);
            coordinates[1] = (int) (geocache.getPostedCoordinates().getLongitude() * 1e6);
        }
    }

    public void refresh() throws JSONException {
        // Requests exactly this cache by code, with full access and as many logs as the refresh
        // preference asks for, or 10 when it is unset.
        SearchGeocaches.SearchOptions so = new SearchGeocaches.SearchOptions().
            setCacheCodes(new String[]{code}).
            setFullAccess(true).
            setMaxPerPage(1).
            setLogCount(PreferenceMigrator.getPrefs().getInt(
                    PrefKeys.numLogsForRefreshPref,
                10));

        ApiResult search = SearchGeocaches.search(so);

        // A null data field raises with the API message. This check sits outside the try below, so
        // that exception reaches the caller.
        if (search.data == null) {
            throw new RuntimeException(search.message);
        }

        JsonObject geocache = ((JsonArray)search.data).getObject(0);
        
    	// A message other than "OK", and any failure inside parseDetails, reaches the caller.
    	try {	
	        if (search.message.equals("OK")) {
	            parseDetails(geocache);
	        } else {
	        	throw new RuntimeException(search.message);
	        }
    	} catch (JSONException ex) { throw ex; }
    }

    /**
     * Text not flagged as HTML is converted so it can be shown as HTML. Text already in HTML is
     * returned as is.
     */
    public String getShortDescription() {
        if (shortDescriptionIsHtml) {
            return shortDescription;
        } else {
            return htmlify(shortDescription);
        }
    }

    /**
     * Same rule as getShortDescription, applied to the long description.
     */
    public String getLongDescription() {
        if (longDescriptionIsHtml) {
            return longDescription;
        } else {
            return htmlify(longDescription);
        }
    }

    private String htmlify(String in) {
        in = in
            .replaceAll("\r\n", "<br>").replaceAll("\n", "<br>").replaceAll("\r", "<br>")

            // [url=...]...[/url] is reduced to the bare address.
            .replaceAll("(?i)\\[url\\s*=\\s*(.*?)\\].*?" + Pattern.quote("[/url]"), "$1")

            .replaceAll("(http://\\S*)","(<a href=\"$1\">visit link</a>)");
        return in;
    }

    /**
     * Drops derived state and reloads the waypoints from the store. Logs, images and sizeIcon are
     * not touched.
     */
    public void clearCache() {
        waypoints = null;
        location = null;
        cachedLabel = null;
        icon = null;
        overlayIcon = null;
        listItems = null;

        CacheStore.loadWaypoints(this);
    }

    /**
     * return the waypoint with the specified code belonging to this geocache, if one exists.
     * return null otherwise.
     */
    public Waypoint findWaypoint(String code) {
        if (code == null) return null;

        // Waypoints are loaded from the store on first use.
        if (waypoints == null) CacheStore.loadWaypoints(this);

        for (Waypoint wp: waypoints) {
            // Skips deleted waypoints and those at (0, 0), the marker parseDetails leaves when a
            // waypoint came without coordinates.
            if (!wp.isDeleted() && (wp.coordinates[0] != 0 || wp.coordinates[1] != 0) && code.equals(wp.code)) {
                return wp;
            }
        }

        return null;
    }

    /**
     * Upserts logs by LogID from records with different field names than parseLogs. Unlike that
     * method, it does not sort the logs or touch images or avatars. Visited is parsed as a
     * US-format date and can throw ParseException.
     */
    public void parseLogEntries(JsonArray logArray) throws JSONException, ParseException {
        if (logs == null) logs = new Vector<LogEntry>();

        for (int i = 0; i < logArray.size(); i++) {
            JsonObject entry = (JsonObject) logArray.get(i);

            // upsert log
            boolean found = false;

            for (LogEntry l : logs) {
                if (l.logId == entry.getLong("LogID")) {
                    // entry is known, update it in place.
                    l.date = DateFormatter.formatLongDate(
                            DateFormatter.parseUsDateString(entry.getString("Visited")));

                    l.type = LogType.fromName(entry.getString("LogType"));
                    l.finder = entry.getString("UserName");
                    l.finderId = entry.getLong("AccountID");
                    String logText = entry.getString("LogText").trim().replaceAll("\n", "");

                    // Repeated "<br />" at either end are stripped together with the whitespace
                    // between them, so "x<br /> <br />" becomes "x".
                    while (logText.endsWith("<br />")) {
                        logText = logText.substring(0, logText.length() - "<br />".length()).trim();
                    }
                    while (logText.startsWith("<br />")) {
                        logText = logText.substring("<br />".length()).trim();
                    }

                    // The newlines were stripped above, so a paragraph that spanned several lines
                    // now matches, since "." does not cross line breaks. "<p>a</p><p>b</p>"
                    // becomes "\n\na\n\nb", and the leading pair is dropped below to leave
                    // "a\n\nb".
                    String tmp = logText.replaceAll("<p>(.*?)</p>", "\n\n$1");

                    if (tmp.startsWith("\n\n")) {
                        tmp = tmp.substring(2);
                    }
                    tmp = ScreenUtils.normalizeNewlines(tmp);
                    if (entry.getBoolean("IsEncoded")) {
                        l.setText(Rot13Encoder.rot13Html(tmp));
                    } else {
                        l.setText(tmp);
                    }
                    found = true;
                }
            }

            if (!found) {
                LogEntry log = new LogEntry();
                log.logId = entry.getLong("LogID");
                log.date = DateFormatter.formatLongDate(
                        DateFormatter.parseUsDateString(entry.getString("Visited")));
                log.type = LogType.fromName(entry.getString("LogType"));
                log.finder = entry.getString("UserName");
                log.finderId = entry.getLong("AccountID");
                String logText = entry.getString("LogText").trim().replaceAll("\n", "");

                // Same stripping as in the update branch: "x<br /> <br />" becomes "x".
                while (logText.endsWith("<br />")) {
                    logText = logText.substring(0, logText.length() - "<br />".length()).trim();
                }
                while (logText.startsWith("<br />")) {
                    logText = logText.substring("<br />".length()).trim();
                }

                // Runs after the newline removal for the same reason as in the update branch.
                // "<p>a</p><p>b</p>" ends up as "a\n\nb" once the leading pair is cut.
                String tmp = logText.replaceAll("<p>(.*?)</p>", "\n\n$1");

                if (tmp.startsWith("\n\n")) {
                    tmp = tmp.substring(2);
                }
                tmp = ScreenUtils.normalizeNewlines(tmp);


                if (entry.getBoolean("IsEncoded")) {
                    log.setText(Rot13Encoder.rot13Html(tmp));
                } else {
                    log.setText(tmp);
                }

                logs.add(log);
            }
        }
    }

}
