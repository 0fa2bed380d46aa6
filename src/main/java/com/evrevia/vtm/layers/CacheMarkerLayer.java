/*
 * Holds one CacheMarkerItem per waypoint in ItemizedLayer's item list and answers lookups over it
 * by code or by note. refresh is where optional distance circles are applied. It turns the current
 * metres per pixel into a radius in pixels and, when that radius is in range, replaces the marker
 * of each allowed bottom-anchored symbol with a centred bitmap of circle plus icon. It then
 * repopulates and redraws. All public methods share the layer's lock.
 */
package com.evrevia.vtm.layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.evrevia.ui.listeners.waypoint.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.core.MercatorProjection;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

/**
 * Marker layer of caches or waypoints. With circles enabled, each marker whose symbol allows it is
 * drawn inside a circle of a tenth of a mile, sized for the zoom of the last refresh.
 */
public class CacheMarkerLayer extends ItemizedLayer {
    /**
     * A tenth of a mile in metres.
     */
    public static final double CIRCLE_RADIUS_METERS = 160.9344;
    /**
     * A radius below 8 px or above 512 px skips the circles, and the plain markers stay.
     */
    private static final int MIN_CIRCLE_PX = 8;
    private static final int MAX_CIRCLE_PX = 512;

    /**
     * Off by default; a change takes effect at the next refresh.
     */
    private boolean circlesEnabled = false;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public CacheMarkerLayer(Map map, OnItemGestureListener<CacheMarkerItem> listener) {
        // The raw cast lets a listener typed for CacheMarkerItem stand in for the layer's generic
        // listener type.
        super(map, new ArrayList<MarkerInterface>(), (MarkerSymbol) null, (OnItemGestureListener) listener);
    }

    public void setCirclesEnabled(boolean enabled) {
        circlesEnabled = enabled;
    }

    public boolean isCirclesEnabled() {
        return circlesEnabled;
    }

    public synchronized boolean addItems(List<CacheMarkerItem> items) {
        // The items are copied into a MarkerInterface list, because that is the element type the
        // superclass method takes.
        return super.addItems(new ArrayList<MarkerInterface>(items));
    }

    /**
     * The waypoint of the first item with this cache code, or null.
     */
    public synchronized Waypoint findItem(String code) {
        // A linear scan in list order; every item is cast to CacheMarkerItem.
        for (MarkerInterface item : mItemList) {
            Waypoint wpt = ((CacheMarkerItem) item).getWaypoint();
            // A null code never matches, not even a waypoint whose code is null.
            if (code != null && code.equals(wpt.getCode()))
                return wpt;
        }
        return null;
    }

    /**
     * The waypoint whose note holds this waypoint id, or null.
     */
    public synchronized Waypoint findItemById(String id) {
        for (MarkerInterface item : mItemList) {
            Waypoint wpt = ((CacheMarkerItem) item).getWaypoint();
            // The id is compared with the waypoint's note, not with its code; a null id never
            // matches.
            if (id != null && id.equals(wpt.getNote()))
                return wpt;
        }
        return null;
    }

    /**
     * The codes of at most limit single caches shown (clusters have none), as one batch.
     */
    public synchronized ArrayList<Vector<String>> limitItems(int limit) {
        // Returns at most one batch: visited waypoints and those with no code are skipped, and
        // collection stops at limit codes. With limit 2 and items A (visited), B, C, D the batch
        // is [B, C]. When nothing qualifies the list is empty rather than holding an empty batch.
        // A negative limit makes the Vector constructor throw.
        ArrayList<Vector<String>> batches = new ArrayList<Vector<String>>();
        Vector<String> batch = new Vector<String>(limit);
        for (MarkerInterface item : mItemList) {
            Waypoint wpt = ((CacheMarkerItem) item).getWaypoint();
            if (wpt.isVisited() || wpt.getCode() == null || wpt.getCode().length() == 0)
                continue;
            // This test comes after the skip test, so skipped items never count toward the limit.
            if (batch.size() >= limit)
                break;
            batch.add(wpt.getCode());
        }
        if (!batch.isEmpty())
            batches.add(batch);
        return batches;
    }

    /**
     * Applies the circles to the current items and redraws the layer.
     */
    public synchronized void refresh() {
        if (circlesEnabled) {
            // groundResolution gives metres per pixel at the current latitude and zoom, so the
            // radius is 160.9344 divided by it: at 2 m/px, 80.47 rounds to 80 px.
            int radius = (int) Math.round(CIRCLE_RADIUS_METERS / MercatorProjection.groundResolution(mMap.getMapPosition()));
            if (radius >= MIN_CIRCLE_PX && radius <= MAX_CIRCLE_PX) {
                for (MarkerInterface item : mItemList) {
                    CacheMarkerItem marker = (CacheMarkerItem) item;
                    if (marker.getMarker() instanceof MarkerSymbols.Symbol) {
                        MarkerSymbols.Symbol sym = (MarkerSymbols.Symbol) marker.getMarker();
                        // Only bottom-centre symbols are swapped; the new symbol draws the icon
                        // standing on the circle's centre, so the icon's tip stays on the point.
                        if (sym.isCircleAllowed() && sym.getHotspotPlace() == MarkerSymbol.HotspotPlace.BOTTOM_CENTER)
                            marker.setMarker(circleSymbol(sym.getDrawable(), radius));
                    }
                }
            }
        }
        // Runs whether or not circles were applied, so the layer always rebuilds from the current
        // list and redraws.
        populate();
        mMap.updateMap(true);
    }

    /**
     * The icon standing on the centre of a circle of the given radius.
     */
    private static MarkerSymbol circleSymbol(Drawable icon, int radius) {
        // A drawable with no intrinsic size reports -1, so both sizes are clamped to at least 1 to
        // keep the bitmap and the bounds valid.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        // Half the side must hold the radius plus the 2 px stroke, half the icon's width, and the
        // icon's full height above the centre. For radius 80 and a 32×48 icon, half is max(82,
        // max(16, 48)) = 82, a 164 px square.
        int half = Math.max(radius + 2, Math.max(w / 2, h));
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(2 * half, 2 * half, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // A translucent red fill first, then a more opaque outline on the same circle.
        paint.setColor(0x22ff0000);
        canvas.drawCircle(half, half, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0x88ff0000);
        canvas.drawCircle(half, half, radius, paint);
        // The icon is centred horizontally with its bottom edge on the centre, so its tip marks
        // the point as the old bottom-centre hotspot did.
        icon.setBounds(half - w / 2, half - h, half - w / 2 + w, half);
        icon.draw(canvas);
        // The hotspot is the centre, where the circle's centre and the icon's bottom edge meet.
        return new MarkerSymbol(new AndroidBitmap(bitmap), MarkerSymbol.HotspotPlace.CENTER);
    }
}
