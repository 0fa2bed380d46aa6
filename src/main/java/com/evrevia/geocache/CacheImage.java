/*
 * Plain mutable record: a new instance counts as a listing image, with source CACHE, empty strings
 * and logId 0 until other code fills it.
 */
package com.evrevia.geocache;

/**
 * An image of a cache listing or of one of its logs. The url is where it is loaded from; an image
 * attached to a field note holds the name of its file in the image cache there.
 */
public class CacheImage {

    public enum ImageSource {
        CACHE,
        LOGS
    }

    public ImageSource source = ImageSource.CACHE;
    /** The caption. */
    public String name = "";
    public String description = "";
    public String url = "";
    /** The log the image belongs to, for LOGS images. */
    public long logId;
}
