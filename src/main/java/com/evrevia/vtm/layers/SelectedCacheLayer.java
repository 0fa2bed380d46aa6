/*
 * Keeps at most one item at the selected waypoint, drawn as a blue ring, and remembers that
 * waypoint. setSelection swaps the single item and redraws; a null waypoint, like clearSelection,
 * empties the layer. The ring symbol is built once, in the constructor, and serves as the layer's
 * symbol.
 */
package com.evrevia.vtm.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evrevia.ui.listeners.waypoint.Waypoint;

import org.oscim.android.canvas.AndroidBitmap;
import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

/**
 * A ring around the cache the user tapped.
 */
public class SelectedCacheLayer extends ItemizedLayer {
    private static final int RING_SIZE = 64;
    /**
     * Null when nothing is selected.
     */
    private Waypoint selection;

    public SelectedCacheLayer(Map map) {
        super(map, ringSymbol());
    }

    public boolean hasSelection() {
        return selection != null;
    }

    public Waypoint getSelection() {
        return selection;
    }

    /**
     * A null waypoint clears the selection.
     */
    public synchronized void setSelection(Waypoint waypoint) {
        if (waypoint == null) {
            clearSelection();
            return;
        }
        selection = waypoint;
        // The old item is dropped without repopulating, since the new one is added right after.
        removeAllItems(false);
        GeoPoint position = waypoint.getPosition();
        // MarkerItem takes title, description and point, so here the code is the title and the
        // label is the description.
        addItem(new MarkerItem(waypoint.getCode(), waypoint.getLabel(), position));
        mMap.updateMap(true);
    }

    public synchronized void clearSelection() {
        selection = null;
        removeAllItems();
        mMap.updateMap(true);
    }

    private static MarkerSymbol ringSymbol() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(RING_SIZE, RING_SIZE, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(0xff2196f3);
        // The radius is half of 64 less 4, which is 28; half of the 5 px stroke lies outside it,
        // reaching 30.5 px, so the ring stays inside the 32 px half-side.
        canvas.drawCircle(RING_SIZE / 2f, RING_SIZE / 2f, RING_SIZE / 2f - 4, paint);
        return new MarkerSymbol(new AndroidBitmap(bitmap), MarkerSymbol.HotspotPlace.CENTER);
    }
}
