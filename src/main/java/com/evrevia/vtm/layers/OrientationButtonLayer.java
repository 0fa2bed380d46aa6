/*
 * Binds to the map's update events and mirrors the map's bearing on an ImageButton: the button is
 * rotated by the bearing and hidden while the bearing is 0. A tap animates the bearing back to 0
 * over 300 ms, then calls the optional listener. The constructor applies the current position
 * once, so the button starts in the right state.
 */
package com.evrevia.vtm.layers;

import android.view.View;
import android.widget.ImageButton;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.layers.Layer;
import org.oscim.map.Map;

/**
 * Shows the button as a compass needle while the map is rotated; a tap turns the map back to north
 * and then calls the given listener.
 */
public class OrientationButtonLayer extends Layer implements Map.UpdateListener {
    private final ImageButton button;
    /**
     * NaN equals no bearing, so the first event always updates the button.
     */
    private float shownBearing = Float.NaN;

    public OrientationButtonLayer(ImageButton button, final Map map, final View.OnClickListener listener) {
        super(map);
        this.button = button;
        map.events.bind(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapPosition position = map.getMapPosition();
                // Only the bearing is reset; the position keeps its centre, zoom and tilt.
                position.setBearing(0);
                map.animator().animateTo(300, position);
                if (listener != null)
                    listener.onClick(v);
            }
        });
        onMapEvent(Map.POSITION_EVENT, map.getMapPosition());
    }

    @Override
    public void onMapEvent(Event e, MapPosition mapPosition) {
        final float bearing = mapPosition.bearing;
        // Repeated bearings are skipped, so plain pans and zooms post nothing to the view.
        if (bearing == shownBearing)
            return;
        shownBearing = bearing;
        // View changes go through post, so they run on the button's UI thread whichever thread
        // raised the event.
        button.post(new Runnable() {
            @Override
            public void run() {
                button.setRotation(bearing);
                button.setVisibility(bearing == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }
}
