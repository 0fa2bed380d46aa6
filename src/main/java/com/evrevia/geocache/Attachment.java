/*
 * Plain holder filled by other code: caption starts as an empty string, while bitmap and fileName
 * stay null until set.
 */
package com.evrevia.geocache;

import android.graphics.Bitmap;

/**
 * An image attached to a log being written: the picture, its caption and the size it is sent in.
 * Once saved to the image cache, fileName names its file there.
 */
public class Attachment {
    public Bitmap bitmap;
    public String caption = "";
    /** The index of the chosen size in the size list. */
    public int sizeIndex;
    public String fileName;
}
