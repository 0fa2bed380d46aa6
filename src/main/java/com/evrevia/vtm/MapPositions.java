/*
 * Returns a copy of the map's current position, snapped to a whole zoom level when the static
 * roundZoom flag is set.
 */
package com.evrevia.vtm;

import org.oscim.core.MapPosition;
import org.oscim.map.Map;

public class MapPositions {

    public static boolean roundZoom = false;

    public static MapPosition snapPosition(Map map) {
        MapPosition pos = new MapPosition();
        pos.copy(map.getMapPosition());

        if (roundZoom) {
            // Zoom levels should be integers
            double zoom = Math.log(pos.getScale()) / Math.log(2);
            // This is the fractional part of log2(scale); e.g. scale 6 gives about 2.58, and since
            // 0.58 >= 0.5 one is added to the map's zoom level.
            double next = zoom - (int) zoom;
            if (next >= 0.5)
                pos.setZoomLevel(map.getMapPosition().getZoomLevel() + 1);
            else
                pos.setZoomLevel(map.getMapPosition().getZoomLevel());
        }

        return pos;
    }

}
