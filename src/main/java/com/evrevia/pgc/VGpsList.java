/*
 * Filled by Gson from the JSON lists; there are no setters, and fields missing from the JSON stay
 * 0 or null.
 */
package com.evrevia.pgc;

/**
 * One of the user's virtual GPS lists on Project-GC.
 */
public class VGpsList {

    private long id;
    private String name;
    private int cacheCount;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCacheCount() {
        return cacheCount;
    }
}
