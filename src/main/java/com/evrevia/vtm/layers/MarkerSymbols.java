/*
 * Turns an Android Drawable into a VTM MarkerSymbol with AndroidGraphics.drawableToBitmap, and
 * wraps it in Symbol so the drawable and its hotspot can be read back. CacheMarkerLayer reads them
 * to redraw the icon inside a distance circle. It does this only for symbols whose circle flag is
 * still true.
 */
package com.evrevia.vtm.layers;

import android.graphics.drawable.Drawable;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.layers.marker.MarkerSymbol;

/**
 * Builds map marker symbols from the app's drawables.
 */
public class MarkerSymbols {

    /**
     * A marker symbol that remembers its drawable and hotspot, and whether a distance circle may
     * be drawn around it.
     */
    public static class Symbol extends MarkerSymbol {
        private final Drawable drawable;
        private final HotspotPlace place;
        /**
         * Circles are allowed until this is turned off for a symbol; CacheMarkerLayer checks the
         * flag in refresh.
         */
        private boolean circleAllowed = true;

        public Symbol(Bitmap bitmap, Drawable drawable, HotspotPlace place) {
            super(bitmap, place);
            this.drawable = drawable;
            this.place = place;
        }

        public boolean isCircleAllowed() {
            return circleAllowed;
        }

        public void setCircleAllowed(boolean circleAllowed) {
            this.circleAllowed = circleAllowed;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public HotspotPlace getHotspotPlace() {
            return place;
        }
    }

    public static Symbol createSymbol(Drawable drawable, MarkerSymbol.HotspotPlace place) {
        // The drawable is kept next to its bitmap; CacheMarkerLayer later redraws it at its
        // intrinsic size.
        return new Symbol(AndroidGraphics.drawableToBitmap(drawable), drawable, place);
    }
}
