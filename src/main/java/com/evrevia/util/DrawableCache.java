/*
 * Keeps one Drawable per resource id, loaded through the application context on the first request
 * and returned from the map afterwards, and preloads the marker and overlay drawables as static
 * fields. Every caller of an id gets the same instance, so changes made to it, such as bounds or
 * tint, are seen by all of them.
 */
package com.evrevia.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.evrevia.MainApplication;
import com.evrevia.R;

import java.util.TreeMap;

public class DrawableCache {
    /**
     * Declared before the preloaded fields so that it exists when their initializers call get
     * during class initialization; the application context must already be available at that
     * point.
     */
    private static final TreeMap<Integer, Drawable> drawableCache = new TreeMap<>();

    public static Drawable get(int res) {
        Drawable drawable = drawableCache.get(res);
        if (drawable == null) {
            drawable = MainApplication.getAppContext().getResources().getDrawable(res);
            drawableCache.put(res, drawable);
        }
        return drawable;
    }

    public static Drawable getTinted(int res, int tint) {
        // Uses the same map as get, keyed by resource id alone, so the tint is set only when this
        // call is the one that loads the drawable.
        Drawable drawable = drawableCache.get(res);
        if (drawable == null) {
            drawable = MainApplication.getAppContext().getResources().getDrawable(res);
            DrawableCompat.setTint(drawable, tint);
            drawableCache.put(res, drawable);
        }
        return drawable;
    }

    public static final Drawable markerFound = get(R.drawable.marker_found);

    public static final Drawable typeOverlayCorrected = get(R.drawable.type_overlay_corrected);
    public static final Drawable typeOverlayOwned = get(R.drawable.type_overlay_owned);
    public static final Drawable typeOverlayFound = get(R.drawable.type_overlay_found);

    public static final Drawable markerOverlayCorrected = get(R.drawable.marker_overlay_corrected);
    public static final Drawable markerOverlayArchived = get(R.drawable.marker_overlay_archived);
    public static final Drawable markerOverlayDisabled = get(R.drawable.marker_overlay_disabled);
    public static final Drawable markerOverlayOwned = get(R.drawable.marker_overlay_owned);
    public static final Drawable markerOverlayFound = get(R.drawable.marker_overlay_found);
}
