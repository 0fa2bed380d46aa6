/*
 * Lets VTM's MapEventLayer handle each input event, then compares the map positions captured
 * before and after it. Registered listeners are told only when a touch move has actually shifted
 * the map. The listener list is public and callers edit it directly.
 */
package com.evrevia.vtm.custom;

import java.util.ArrayList;
import java.util.List;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.MotionEvent;
import org.oscim.layers.MapEventLayer;
import org.oscim.map.Map;

/**
 * The map's input layer: VTM's own gesture handling, and a note to the listeners each time the
 * user's touch has moved the map.
 */
public class EventLayer extends MapEventLayer {

    public interface Listener {
        void onMapEvent();
    }

    public final List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Reused buffers that are refilled on every event, so a touch does not allocate a new
     * position.
     */
    private final MapPosition before = new MapPosition();
    private final MapPosition after = new MapPosition();

    public EventLayer(Map map) {
        super(map);
    }

    @Override
    public void onInputEvent(Event e, MotionEvent motionEvent) {
        mMap.getMapPosition(before);
        super.onInputEvent(e, motionEvent);
        mMap.getMapPosition(after);
        // Only x and y are compared, so a change of scale, bearing or tilt alone does not notify.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && (before.x != after.x || before.y != after.y)) {
            // Iterates over a copy, so a listener may add or remove listeners while it is being
            // notified.
            for (Listener l : new ArrayList<Listener>(listeners))
                l.onMapEvent();
        }
    }
}
