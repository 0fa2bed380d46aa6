/*
 * Lists cache container sizes, each mapped to a fixed numeric id exposed through getId.
 */
package com.evrevia.logtype;

public enum CacheSize {

    MICRO(2),
    SMALL(8),
    REGULAR(3),
    LARGE(4),
    VIRTUAL(5),
    OTHER(6),
    UNKNOWN(1);

    private int mId;

    CacheSize(int mId) {
        this.mId = mId;
    }

    public int getId() {
        return mId;
    }
}
