/*
 * Log types for queued entries whose ids and names are copied from LogType by matching constant
 * names in the constructor. LAB_ANSWER is the one constant with no LogType counterpart.
 */
package com.evrevia.gcapi_common.enums;

import com.evrevia.logtype.LogType;

/**
 * The log types a queued entry can carry: one per {@link LogType}, with its website id and name,
 * plus LAB_ANSWER for a lab cache's answer, which goes to no website log.
 */
public enum LOG_TYPES {
    UNARCHIVE,
    FOUND_IT,
    DIDNT_FIND_IT,
    WRITE_NOTE,
    ARCHIVE,
    PERMANENTLY_ARCHIVED,
    NEEDS_ARCHIVED,
    MARK_DESTROYED,
    WILL_ATTEND,
    ATTENDED,
    WEBCAM_PHOTO_TAKEN,
    UNARCHIVE_b,
    RETRIEVE_IT_FROM_A_CACHE,
    DROPPED_OFF,
    POST_REVIEWER_NOTE,
    GRAB_IT_NOT_FROM_A_CACHE,
    TEMPORARILY_DISABLE_LISTING,
    ENABLE_LISTING,
    PUBLISH_LISTING,
    RETRACT_LISTING,
    NEEDS_MAINTENANCE,
    OWNER_MAINTENANCE,
    UPDATE_COORDINATES,
    DISCOVERED_IT,
    POST_REVIEWER_NOTE_b,
    ANNOUNCEMENT,
    VISITED,
    UNDEFINED,
    GSAK_NOTE,
    LAB_ANSWER;

    public final int id;
    public final String name;

    LOG_TYPES() {
        // Every other constant's name() must also name a LogType constant. Otherwise valueOf
        // throws and this enum fails to initialize.
        if ("LAB_ANSWER".equals(name())) {
            this.id = -1;
            this.name = "Lab Answer";
        } else {
            LogType type = LogType.valueOf(name());
            this.id = type.wptLogTypeId;
            this.name = type.name;
        }
    }

    /**
     * Finds the type by its name, ignoring case, as LogType.fromName does; an unknown name gives
     * UNDEFINED.
     */
    public static LOG_TYPES getLogTypeByName(String name) {
        // LAB_ANSWER is checked first, since it has no LogType to look up. The LogType that
        // fromName finds is mapped back to a constant here by its name().
        if (LAB_ANSWER.name.equalsIgnoreCase(name)) {
            return LAB_ANSWER;
        }
        return valueOf(LogType.fromName(name).name());
    }
}
