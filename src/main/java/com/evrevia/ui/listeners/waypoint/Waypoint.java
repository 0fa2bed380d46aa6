/*
 * Holds one map marker's position, texts and state flags, and turns them into a layered marker
 * drawable. Chainable setters fill the fields, and several of them also drop the memoised icon so
 * that the next buildIcon call rebuilds it. A class-wide flag is read from shared preferences when
 * the class loads and refreshed by a registered listener. That flag lets a marker whose code is
 * found collapse to one shared icon. The object travels as a Parcelable, and the parcel
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.evrevia.ui.listeners.waypoint;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.SessionPrefs;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.util.BitmapUtils;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.PreferenceMigrator;

import java.util.Vector;

import org.oscim.core.GeoPoint;

public class Waypoint implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        public Waypoint createFromParcel(Parcel in) {
            return new Waypoint(in);
        }

        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };
    /**
     * Mirrors the simple found-marker preference for every instance, and is read on each icon
     * rebuild.
     */
    private static boolean prefEnabled = true;
    /**
     * The static field keeps this listener reachable, because SharedPreferences does not hold
     * registered listeners strongly.
     */
    private static OnSharedPreferenceChangeListener prefListener = new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(PrefKeys.simpleFoundMarkerPref)) {
                prefEnabled = sharedPreferences.getBoolean(PrefKeys.simpleFoundMarkerPref, false);
            }
        }
    };
    private static Drawable defaultIcon;

    static {
        prefEnabled = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.simpleFoundMarkerPref, false);
        PreferenceMigrator.getPrefs().registerOnSharedPreferenceChangeListener(prefListener);

        // A single-layer drawable shared by all instances that use the simple found marker.
        defaultIcon = new LayerDrawable(new Drawable[]{
                DrawableCache.markerFound,
        });
    }

    private GeoPoint position;
    private String name = "";
    private String label = "";
    private String code = "";
    private String hint = "";
    private String note = "";
    private String url;
    private boolean visited = false;
    /**
     * Sentinel for "no type set"; buildIcon compares it with the session user id.
     */
    private int typeId = Integer.MIN_VALUE;
    private Drawable icon;
    private boolean highlighted = false;
    private boolean selected = false;
    private boolean flagged = false;
    private boolean skipCheck = false;
    private boolean disabled = false;

    /**
     * Memoised result of buildIcon; null means the layers must be rebuilt.
     */
    private Drawable cachedIcon;

    public Waypoint() {
    }

    private Waypoint(Parcel in) {
        // Six slots, matching the six flags that writeToParcel packs in this order.
        boolean[] booleanValue = new boolean[6];

        // Latitude then longitude as integer microdegrees, as written by writeToParcel.
        position = new GeoPoint(in.readInt(), in.readInt());
        name = in.readString();
        label = in.readString();
        code = in.readString();
        url = in.readString();
        hint = in.readString();
        note = in.readString();
        // The icon travels as a Bitmap and is wrapped back into a drawable here. cachedIcon is not
        // parcelled, so the first buildIcon call rebuilds it.
        icon = BitmapUtils.bitmapToDrawable((Bitmap) in.readParcelable(null));
        in.readBooleanArray(booleanValue);
        typeId = in.readInt();

        visited = booleanValue[0];
        highlighted = booleanValue[1];
        selected = booleanValue[2];
        flagged = booleanValue[3];
        skipCheck = booleanValue[4];
        disabled = booleanValue[5];
    }

    public Waypoint setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // The highlight changes the overlay layer, so the cached icon is discarded.
        cachedIcon = null;
        return this;
    }

    public Waypoint setVisited(boolean visited) {
        // buildIcon never reads visited, so the cached icon stays valid.
        this.visited = visited;
        return this;
    }

    public boolean isVisited() {
        return visited;
    }

    public Waypoint setSelected(boolean selected) {
        this.selected = selected;
        cachedIcon = null;
        return this;
    }

    public Waypoint setFlagged(boolean flagged) {
        this.flagged = flagged;
        cachedIcon = null;
        return this;
    }

    public Waypoint setSkipCheck(boolean skipCheck) {
        this.skipCheck = skipCheck;
        cachedIcon = null;
        return this;
    }

    public Waypoint setTypeId(int typeId) {
        this.typeId = typeId;
        return this;
    }

    public Waypoint setIcon(Drawable icon) {
        this.icon = icon;
        cachedIcon = null;
        return this;
    }

    public Waypoint setPosition(GeoPoint point) {
        position = point;
        return this;
    }

    public Waypoint setLabel(String label) {
        this.label = label;
        return this;
    }

    public Waypoint setName(String name) {
        this.name = name;
        return this;
    }

    public Waypoint setCode(String code) {
        this.code = code;
        return this;
    }

    public Waypoint setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public Waypoint setNote(String note) {
        this.note = note;
        return this;
    }

    public Waypoint setUrl(String url) {
        this.url = url;
        return this;
    }

    public Waypoint setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public Location toLocation() {
        // Only latitude and longitude are copied; the provider is a fixed "gps" string.
        Location location = new Location("gps");
        location.setLatitude(position.getLatitude());
        location.setLongitude(position.getLongitude());
        return location;
    }

    /**
     * The marker's own icon is always the base layer. A disabled marker gets no overlays.
     * Otherwise highlighted wins over selected for the first overlay, and one status overlay
     * follows: found code, else the user's own type, else flagged. For example, a highlighted,
     * selected, unfound marker whose typeId equals the user id gets layers icon, archived overlay,
     * owned overlay.
     */
    public Drawable buildIcon() {
        if (cachedIcon == null) {
            Vector<Drawable> iconLayers = new Vector<Drawable>();
            iconLayers.add(icon);
            if (!disabled) {
                if (highlighted) {
                    iconLayers.add(DrawableCache.markerOverlayArchived);
                } else if (selected) {
                    iconLayers.add(DrawableCache.markerOverlayDisabled);
                }
                if (hasValidCode()) {
                    // the simple marker preference replaces the whole icon
                    if (prefEnabled) {
                        // The shared default icon replaces the whole stack, so the base icon and
                        // any highlight or selection overlay are dropped.
                        cachedIcon = defaultIcon;
                        return cachedIcon;
                    }
                    iconLayers.add(DrawableCache.markerOverlayFound);
                } else if (isDefaultType()) {
                    iconLayers.add(DrawableCache.markerOverlayOwned);
                } else if (flagged) {
                    iconLayers.add(DrawableCache.markerOverlayCorrected);
                }
            }
            cachedIcon = new LayerDrawable(iconLayers.toArray(new Drawable[iconLayers.size()]));
        }
        return cachedIcon;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        // An empty name falls back to the label.
        return name.equals("") ? label : name;
    }

    public String getHint() {
        return hint;
    }

    public String getUrl() {
        return url;
    }

    public String getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public float getLatitude() {
        // Narrowing to float keeps about seven significant digits of the coordinate.
        return (float) position.getLatitude();
    }

    public float getLongitude() {
        return (float) position.getLongitude();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isUnavailable() {
        // Same answer as isDisabled.
        return isDisabled();
    }

    /**
     * The map stores the database name of a cache marker in its url.
     */
    public String getSource() {
        return url;
    }

    public String getName() {
        return getDisplayName();
    }

    /**
     * The map stores the cache type letter in the hint.
     */
    public String getCacheType() {
        return hint;
    }

    /**
     * Only the map's waypoint markers are disabled.
     */
    public boolean isWaypoint() {
        return disabled;
    }

    /**
     * The note of a waypoint marker holds its waypoint id.
     */
    public String getWaypointCode() {
        return note;
    }

    /**
     * The waypoint id that the map takes to select this marker; empty for a cache.
     */
    public String getCoordinates() {
        return note;
    }

    private boolean hasValidCode() {
        // skipCheck bypasses the store lookup and treats the code as found.
        if (!this.skipCheck) {
            return FieldNoteStore.hasFoundCode(this.code);
        }
        return true;
    }

    private boolean isDefaultType() {
        // A marker counts as the user's own type when typeId matches the session's user id.
        if (typeId == SessionPrefs.getUserId()) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // position must be set before parcelling, because its microdegree fields are read
        // directly.
        out.writeInt(position.latitudeE6);
        out.writeInt(position.longitudeE6);
        out.writeString(name);
        out.writeString(label);
        out.writeString(code);
        out.writeString(url);
        out.writeString(hint);
        out.writeString(note);
        // The drawable is flattened to a Bitmap so it can be written as a Parcelable.
        out.writeParcelable(BitmapUtils.drawableToBitmap(icon), flags);
        // The index order here must match the booleanValue slots read in the parcel constructor.
        out.writeBooleanArray(new boolean[]{visited, highlighted, selected, flagged, skipCheck, disabled});
        out.writeInt(typeId);
    }
}
