/*
 * At construction it replaces the map's event layer and animator through reflection, creates a
 * position helper, and then tells a MapViewCallback context that the view is ready. The other
 * methods read the map position and bounding box as microdegree centers, spans and bounds, or pass
 * zoom, redraw and tracking requests on to the map and the helper.
 */
package com.evrevia.vtm;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import com.evrevia.ui.listeners.Callback;
import com.evrevia.vtm.custom.EventLayer;
import com.evrevia.vtm.support.MapAnimator;

import java.lang.reflect.Field;

import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.AbstractMapEventLayer;
import org.oscim.map.Map;

/**
 * Wraps the VTM MapView, swapping in EventLayer and MapAnimator and exposing spans and bounds in
 * microdegrees.
 */
public class VtmMapView extends MapView {
	private MapPositionListener helper;

	public Map getMap() {
		return this.map();
	}

	public VtmMapView(Context context) {
		super(context);
		// Runs before the ready callback, so the callback gets a view whose event layer and
		// animator are already replaced.
		setupEventLayer();
		helper = new MapPositionListener(getMap());
		if (context instanceof MapViewCallback)
			((MapViewCallback) context).onMapViewReady(this);

	}

	public VtmMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupEventLayer();
		helper = new MapPositionListener(getMap());
		if (context instanceof MapViewCallback)
			((MapViewCallback) context).onMapViewReady(this);

	}

	private void setupEventLayer() {
		try {
			
			AbstractMapEventLayer s = map().getEventLayer();
			// The private fields are declared on the superclass of the map's runtime class; if a
			// step throws, the stack trace is printed and later replacements are skipped.
			Field f = map().getClass().getSuperclass().getDeclaredField("mEventLayer");
			f.setAccessible(true);
			EventLayer n = new EventLayer(map());
			f.set(this.mMap, n);
			// The old event layer is removed and the new one inserted at index 0, first in the
			// layer list.
			map().layers().remove(s);
			map().layers().add(0, n);
			
			Field fanim = map().getClass().getSuperclass().getDeclaredField("mAnimator");
			fanim.setAccessible(true);
			MapAnimator anim = new MapAnimator(map());
			fanim.set(this.mMap, anim);
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GeoPoint getMapCenter() {
		return this.getMap().getMapPosition().getGeoPoint();
	}

	/**
	 * Donne les bornes affichées au format latitude min,longitude min/ latitude max, longitude max
	 */
	public int[][] getBounds() {
		GeoPoint mapCenter = this.getMapCenter();
		int latSpan = this.getLatitudeSpan();
		int longSpan = this.getLongitudeSpan();
		int[][] bounds = new int[2][2];
		// A center latitude of 48000000 with a span of 2000000 gives 47000000 to 49000000; an odd
		// span loses one microdegree to integer division.
		bounds[0][0] = mapCenter.latitudeE6 - latSpan / 2;
		bounds[0][1] = mapCenter.longitudeE6 - longSpan / 2;
		bounds[1][0] = mapCenter.latitudeE6 + latSpan / 2;
		bounds[1][1] = mapCenter.longitudeE6 + longSpan / 2;
		return bounds;
	}

	public int getLatitudeSpan() {
		return Math.abs(getMap().getBoundingBox(0).maxLatitudeE6 - getMap().getBoundingBox(0).minLatitudeE6);
	}

	public int getLongitudeSpan() {
		return Math.abs(getMap().getBoundingBox(0).maxLongitudeE6 - getMap().getBoundingBox(0).minLongitudeE6);
	}

	/**
	 * Donne les bornes multipliées par un facteur
	 */
	public int[][] getBoundsForScale(float f) {
		GeoPoint mapCenter = this.getMapCenter();
		// Spans are scaled and truncated to int before halving: a span of 2000001 with f = 1.5
		// becomes 3000001.
		int latSpan = (int) (this.getLatitudeSpan() * f);
		int longSpan = (int) (this.getLongitudeSpan() * f);
		int[][] bounds = new int[2][2];
		bounds[0][0] = mapCenter.latitudeE6 - latSpan / 2;
		bounds[0][1] = mapCenter.longitudeE6 - longSpan / 2;
		bounds[1][0] = mapCenter.latitudeE6 + latSpan / 2;
		bounds[1][1] = mapCenter.longitudeE6 + longSpan / 2;
		return bounds;
	}

	public void setConfirmedLocation(Location location) {
		MapPosition newPosition = getMap().getMapPosition();
		// Only latitude and longitude change; the scale of the current position is kept.
		newPosition.setPosition(location.getLatitude(), location.getLongitude());
		getMap().setMapPosition(newPosition);
	}

	public int getZoomLevel() {
		return getMap().getMapPosition().zoomLevel;
	}

	public boolean isTrackingEnabled() {
		return helper.isUpdating();
	}

	public void enableTracking() {
		helper.disableUpdates();
	}

	public void disableTracking() {
		helper.enableUpdates();
	}

	public boolean isTrackingActive() {
		return helper.isAnimating();
	}

	/**
	 * Dézoome
	 */
	public void zoomOut() {
		// A factor of 0.5 over 300 ms halves the map scale; zoomIn uses 2 to double it.
		getMap().animator().animateZoom(300l, 0.5, 0f, 0f);
	}

	/**
	 * Rezoome
	 */
	public void zoomIn() {
		getMap().animator().animateZoom(300l, 2, 0f, 0f);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		try {
			// Also asks the map to redraw; any exception from this call is ignored.
			getMap().updateMap(true);
		} catch (Exception e) {

		}
	}

	public void setListener(Callback callback) {
		helper.addIdleListener(callback);
	}
}
