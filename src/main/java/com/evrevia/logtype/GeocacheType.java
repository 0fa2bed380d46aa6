/*
 * Each constant carries its numeric id in geocacheTypeId. The ids are sparse and unrelated to
 * declaration order, so ordinal() can never stand in for them, and a lookup by id has to search
 * the values.
 */
package com.evrevia.logtype;

/**
 * The live API's geocache types, with the ids the API knows them by.
 */
public enum GeocacheType {
    TRADITIONAL_CACHE(2),
    MULTI_CACHE(3),
    VIRTUAL_CACHE(4),
    LETTERBOX_HYBRID(5),
    EVENT_CACHE(6),
    UNKNOWN_CACHE(8),
    PROJECT_APE_CACHE(9),
    WEBCAM_CACHE(11),
    LOCATIONLESS_REVERSE_CACHE(12),
    CACHE_IN_TRASH_OUT_EVENT(13),
    EARTHCACHE(137),
    MEGA_EVENT_CACHE(453),
    GPS_ADVENTURES_EXHIBIT(1304),
    WHERIGO_CACHES(1858),
    LOST_AND_FOUND_EVENT_CACHES(3653),
    GROUNDSPEAK_HQ(3773),
    GROUNDSPEAK_LOST_AND_FOUND_CELEBRATION(3774),
    GROUNDSPEAK_BLOCK_PARTY(4738),
    GIGA_EVENT_CACHE(7005);

    public final int geocacheTypeId;

    GeocacheType(int geocacheTypeId) {
        this.geocacheTypeId = geocacheTypeId;
    }
}
