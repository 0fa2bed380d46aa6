/*
 * Enumerates log types, pairing each with a numeric log type id, a display name and an icon
 * resource derived from the constant's own name. The lookups by id or name return the first match
 * in declaration order and fall back to UNDEFINED. The isFound, isDidntFind and isDiscovery
 * helpers group types for callers. Icons are resolved lazily and kept on each constant.
 */
package com.evrevia.logtype;

import android.graphics.drawable.Drawable;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.TraceLog;

import java.util.Locale;

public enum LogType {
    UNARCHIVE(1, "Unarchive"),
    FOUND_IT(2,"Found it"),
    DIDNT_FIND_IT(3, "Didn't find it"),
    WRITE_NOTE(4, "Write note"),
    ARCHIVE(5, "Archive"),

    PERMANENTLY_ARCHIVED(6, "Permanently Archived"),
    NEEDS_ARCHIVED(7, "Needs Archived"),
    MARK_DESTROYED(8, "Mark Destroyed"),

    WILL_ATTEND(9, "Will Attend"),
    ATTENDED(10, "Attended"),
    WEBCAM_PHOTO_TAKEN(11,"Webcam Photo Taken"),
    /**
     * Shares the name "Unarchive" with UNARCHIVE, which is declared first, so fromName always
     * returns UNARCHIVE instead. POST_REVIEWER_NOTE_b is shadowed the same way.
     */
    UNARCHIVE_b(12, "Unarchive"),

    RETRIEVE_IT_FROM_A_CACHE(13, "Retrieve It from a Cache"),
    DROPPED_OFF(14, "Dropped Off"),

    POST_REVIEWER_NOTE(18, "Post Reviewer Note"),
    GRAB_IT_NOT_FROM_A_CACHE(19, "Grab It (Not from a Cache)"),

    TEMPORARILY_DISABLE_LISTING(22, "Temporarily Disable Listing"),
    ENABLE_LISTING(23, "Enable Listing"),
    PUBLISH_LISTING(24, "Publish Listing"),
    RETRACT_LISTING(25, "Retract Listing"),

    NEEDS_MAINTENANCE(45, "Needs Maintenance"),
    OWNER_MAINTENANCE(46, "Owner Maintenance"),

    UPDATE_COORDINATES(47, "Update Coordinates"),
    DISCOVERED_IT(48, "Discovered It"),

    POST_REVIEWER_NOTE_b(68, "Post Reviewer Note"),
    ANNOUNCEMENT(74, "Announcement"),
    VISITED(75, "Visited"),

    // Special ones
    UNDEFINED(-1,"__UNDEFINDED__"),
    /**
     * Shares id -1 with UNDEFINED, which is declared first, so fromWptLogTypeId(-1) yields
     * UNDEFINED. This constant is reachable only through fromName.
     */
    GSAK_NOTE(-1, "Offline Note");

    public int wptLogTypeId;
    public String name;
    public int iconResId;
    private Drawable icon;

    /**
     * Runs during enum initialisation, so the application context must exist before LogType is
     * first used. For example, WRITE_NOTE gives "log_writenote" and UNARCHIVE_b gives
     * "log_unarchiveb".
     */
    private LogType(int wptLogTypeId, String name) {
        this.wptLogTypeId = wptLogTypeId;
        this.name = name;

        // icon resource is derived from the constant's name, e.g. "log_foundit"
        this.iconResId = MainApplication.getAppContext().getResources().getIdentifier("log_" + this.toString().toLowerCase(Locale.US).replaceAll("_",""), "drawable", "com.evrevia");
    }

    /**
     * Stores the result on the constant after the first call. If DrawableCache throws, the
     * exception is logged and both iconResId and icon switch to log_undefined for all later calls.
     */
    public Drawable getIcon() {
        if (icon == null) {
            try {
                icon = DrawableCache.get(iconResId);
            } catch (Exception e) {
                TraceLog.logException(e);
                iconResId = R.drawable.log_undefined;
                icon = DrawableCache.get(iconResId);
            }
        }
        return icon;
    }


    public static LogType fromWptLogTypeId(int wptLogTypeId) {
        for (LogType type : LogType.values()) {
            if (type.wptLogTypeId == wptLogTypeId) {
                return type;
            }
        }
        return LogType.UNDEFINED;
    }

    public static LogType fromName(String name) {
        for (LogType type : LogType.values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return LogType.UNDEFINED;
    }

    /**
     * Each equals is called on a constant, so a null type returns false rather than throwing.
     */
    public static boolean isFound(LogType type) {
        return FOUND_IT.equals(type) || ATTENDED.equals(type) || WEBCAM_PHOTO_TAKEN.equals(type);
    }

    public static boolean isDidntFind(LogType type) {
        return DIDNT_FIND_IT.equals(type);
    }
    
    public static boolean isDiscovery(LogType type) {
        return RETRIEVE_IT_FROM_A_CACHE.equals(type) || GRAB_IT_NOT_FROM_A_CACHE.equals(type) || DISCOVERED_IT.equals(type);
    }
}
