/*
 * Mutable waypoint record that supplies its own labels, icons, positions and map markers. Label
 * and icon are computed on first use and then held in cachedLabel and cachedIcon, so later changes
 * to name, type or customIcon show only after those fields are cleared. Coordinates are stored as
 * microdegrees and turned into degrees, a Location or a GeoPoint on each call. Between activities
 * it travels as a Parcelable whose read order mirrors its write order.
 */
package com.evrevia.geocache;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.R;
import com.evrevia.util.DrawableCache;

import org.oscim.core.GeoPoint;

/**
 * A waypoint of a cache. The type is the waypoint type's name as GPX files and the live API give
 * it ("Parking Area", ...); the program adds the cache's own location, its original location and
 * the coordinates posted in logs as waypoints of its own types, which are never saved.
 * Handed to AddWaypointActivity and back as a Parcelable.
 */
public class Waypoint implements Parcelable {

    public static final String TYPE_ACTUAL_LOCATION = "TYPE_ACTUAL_LOCATION";
    public static final String TYPE_ORIGINAL_LOCATION = "TYPE_ORIGINAL_LOCATION";
    /**
     * isFromLog matches only this exact text, so a waypoint must get its type from this constant,
     * not from a similar-looking literal.
     */
    public static final String TYPE_FROM_LOG_LOCATION = "TYPE_FROM LOG_LOCATION";
    public static final String TYPE_UNKNOWN = "TYPE_UNKNOWN";

    public String code = "";
    /**
     * Compared by exact, case-sensitive string equality in the type checks and in the icon switch.
     */
    public String type = TYPE_UNKNOWN;
    public String name = "";
    public String comment = "";
    /** Latitude and longitude in microdegrees; 0, 0 when the waypoint has none. */
    public int[] coordinates = new int[2];
    /** The code of the cache the waypoint belongs to. */
    public String cacheCode;
    public String cacheName;
    /** The database the cache is kept in. */
    public String dbName;
    /** Drawn instead of the type's icon when set. */
    public Drawable customIcon;
    public Drawable cachedIcon;
    public String cachedLabel;
    public boolean hidden = false;
    public boolean deleted = false;

    public Waypoint() {
    }

    public Waypoint(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return getLabel();
    }

    /** The name, or the type for a waypoint without one. */
    public String getLabel() {
        if (cachedLabel == null) {
            // An empty or null name falls back to the type: a waypoint of type "Parking Area" with
            // no name is labelled "Parking Area".
            cachedLabel = (name == null || name.length() == 0) ? type : name;
        }
        return cachedLabel;
    }

    /** The cache's own location, as stored. */
    public boolean isAuto() {
        return TYPE_ACTUAL_LOCATION.equals(type);
    }

    /** The cache's location before it was corrected. */
    public boolean isOriginal() {
        return TYPE_ORIGINAL_LOCATION.equals(type);
    }

    /** Coordinates posted with a log. */
    public boolean isFromLog() {
        return TYPE_FROM_LOG_LOCATION.equals(type);
    }

    /** The cache's location, current or original: only the position can be changed. */
    public boolean isLocked() {
        return isAuto() || isOriginal();
    }

    /** Taken from a log: only the position can be changed. */
    public boolean isDerived() {
        return isFromLog();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** A waypoint is nobody's own: the map's owner mark never applies. */
    public int getTypeId() {
        return Integer.MIN_VALUE;
    }

    public GeoPoint getPosition() {
        return new GeoPoint(coordinates[0], coordinates[1]);
    }

    public Location getLocation() {
        // The provider name "gps" only labels the Location; the position comes from the stored
        // coordinates converted to degrees.
        Location location = new Location("gps");
        location.setLatitude(coordinates[0] / 1e6);
        location.setLongitude(coordinates[1] / 1e6);
        return location;
    }

    public double getLatitude() {
        return coordinates[0] / 1e6;
    }

    public double getLongitude() {
        return coordinates[1] / 1e6;
    }

    /** The icon of the waypoint's type, or its custom icon. */
    public Drawable getTypeDrawable() {
        // A custom icon wins over the type's icon; types not listed in typeIconId, and a null
        // type, get the generic one.
        if (customIcon != null) {
            return customIcon;
        }
        return DrawableCache.get(typeIconId(type));
    }

    public Drawable getTypeIcon() {
        // The first result is kept, so a customIcon set after the first call is not shown until
        // cachedIcon is cleared.
        if (cachedIcon == null) {
            cachedIcon = getTypeDrawable();
        }
        return cachedIcon;
    }

    private static int typeIconId(String type) {
        if (type == null) {
            return R.drawable.wpttype_other;
        }
        // Several API names share one icon, e.g. "Virtual Stage" and "Question to Answer" both get
        // the question icon; anything unmatched falls to default.
        switch (type) {
            case "Parking Area":
                return R.drawable.wpttype_parking;
            case "Question to Answer":
            case "Virtual Stage":
                return R.drawable.wpttype_question;
            case "Stages of a Multicache":
            case "Physical Stage":
                return R.drawable.wpttype_stage;
            case "Final Location":
                return R.drawable.wpttype_final;
            case "Trailhead":
                return R.drawable.wpttype_trailhead;
            case "Reference Point":
                return R.drawable.wpttype_reference;
            default:
                return R.drawable.wpttype_other;
        }
    }

    /** The marker the map and the compass show for this waypoint. */
    public com.evrevia.ui.listeners.waypoint.Waypoint getMarker() {
        // Builds a new marker on every call; the marker's url slot receives dbName, and the label
        // and icon come through the caching getters.
        return new com.evrevia.ui.listeners.waypoint.Waypoint().setCode(code).setUrl(dbName)
                .setPosition(getPosition()).setTypeId(getTypeId()).setLabel(getLabel())
                .setName(getName()).setNote(comment).setIcon(getTypeIcon());
    }

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        public Waypoint createFromParcel(Parcel in) {
            return new Waypoint(in);
        }

        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };

    /**
     * Field order must mirror writeToParcel. Icons aren't carried; they are built again.
     */
    private Waypoint(Parcel in) {
        code = in.readString();
        type = in.readString();
        name = in.readString();
        comment = in.readString();
        // Restores the two-element microdegree array that writeIntArray wrote.
        coordinates = in.createIntArray();
        cacheCode = in.readString();
        cacheName = in.readString();
        dbName = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false.
        hidden = in.readInt() != 0;
        deleted = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // cachedLabel is not written either, so the receiving copy rebuilds its label on first
        // use.
        out.writeString(code);
        out.writeString(type);
        out.writeString(name);
        out.writeString(comment);
        out.writeIntArray(coordinates);
        out.writeString(cacheCode);
        out.writeString(cacheName);
        out.writeString(dbName);
        out.writeInt(hidden ? 1 : 0);
        out.writeInt(deleted ? 1 : 0);
    }
}
