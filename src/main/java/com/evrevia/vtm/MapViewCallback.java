/*
 * A single-method callback that receives the MapView through onMapViewReady.
 */
package com.evrevia.vtm;

import org.oscim.android.MapView;

public interface MapViewCallback {
    void onMapViewReady(MapView view);
}
