/*
 * Pairs each CacheSize with the text written to the stored container column; getName returns that
 * text.
 */
package com.evrevia.gcapi_common.enums;

import com.evrevia.logtype.CacheSize;

/**
 * The container sizes of {@link CacheSize} under the names the caches table stores in its
 * container column (the names Geocache reads back).
 */
public enum SIZE_TYPES {
    MICRO(CacheSize.MICRO, "Micro"),
    SMALL(CacheSize.SMALL, "Small"),
    REGULAR(CacheSize.REGULAR, "Regular"),
    LARGE(CacheSize.LARGE, "Large"),
    VIRTUAL(CacheSize.VIRTUAL, "Virtual"),
    OTHER(CacheSize.OTHER, "Other"),
    UNKNOWN(CacheSize.UNKNOWN, "Not chosen");

    public final CacheSize size;
    /**
     * Separate from name(), which stays the constant's identifier: UNKNOWN.name() is "UNKNOWN",
     * while its name field is "Not chosen".
     */
    public final String name;

    SIZE_TYPES(CacheSize size, String name) {
        this.size = size;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
