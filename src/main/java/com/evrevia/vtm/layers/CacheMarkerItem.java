/*
 * Wraps a Waypoint as a VTM MarkerItem, with the waypoint itself as the item's uid, and keeps it
 * so the layer can map a tapped item back to its waypoint.
 */
package com.evrevia.vtm.layers;

import com.evrevia.ui.listeners.waypoint.Waypoint;

import org.oscim.layers.marker.MarkerItem;

/**
 * A map marker for one waypoint: its label is the title, its code the description.
 */
public class CacheMarkerItem extends MarkerItem {
    private final Waypoint waypoint;

    public CacheMarkerItem(Waypoint waypoint) {
        super(waypoint, waypoint.getLabel(), waypoint.getCode(), waypoint.getPosition());
        this.waypoint = waypoint;
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }
}
