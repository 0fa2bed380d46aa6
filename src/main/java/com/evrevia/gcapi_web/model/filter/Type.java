/*
 * Holds the set of enabled cache types for a filter and renders it as comma-separated numeric
 * codes, or null when every type is enabled. OPEN_FILTER starts with all types and CLOSED_FILTER
 * with none; callers then add or remove CacheType values in enabledTypes before calling toString.
 */
package com.evrevia.gcapi_web.model.filter;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

public class Type{

    public enum CacheType {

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
        GIGA_EVENT_CACHE(7005),
        GROUNDSPEAK_BLOCK_PARTY(4738);

        /**
         * Numeric code that toString emits; the codes are not contiguous, so look them up through
         * the enum and never by ordinal.
         */
        public int val;
        CacheType(int val) {
            this.val = val;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("");
            sb.append(val);
            return sb.toString();
        }
    }

    /**
     * Being a set, adding a type twice has no effect, which keeps the size comparison in toString
     * exact.
     */
    public HashSet<CacheType> enabledTypes = new HashSet<CacheType>();

    /**
     * Each call returns a new instance, so editing one filter's set never changes another filter.
     */
    public static Type OPEN_FILTER() {
        Type map = new Type();
        map.enabledTypes.addAll(Arrays.asList(CacheType.values()));
        return map;
    }

    public static Type CLOSED_FILTER() {
        Type map = new Type();
        return map;
    }

    // All types enabled means no type restriction
    @Override
    public String toString() {
        // The size matches only when all 19 constants are present; otherwise join uses HashSet
        // order, so {MULTI_CACHE, EARTHCACHE} gives "3,137" or "137,3", and an empty set gives an
        // empty string.
        if(enabledTypes.size() == CacheType.values().length)
            return null;
        else
            return StringUtils.join(enabledTypes,",");
    }
}
