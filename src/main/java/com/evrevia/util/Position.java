/*
 * Pairs a latitude and a longitude Coordinate, each built with its NS or EW labels. The source can
 * be a Location, a GeoPoint, an int pair, strings parsed by CoordinateParser, a GeoPosition or
 * plain degrees. toString and hasCoordinates treat exactly 0/0 as an unknown location. offsetBy
 * converts to radians, lets GeoTransform move the point along a bearing and wraps the result in a
 * new Position.
 */
package com.evrevia.util;

import android.location.Location;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.util.geo.Bearings;
import com.evrevia.util.units.Distance;
import com.evrevia.util.geo.GeoPosition;
import com.evrevia.util.geo.GeoTransform;

import org.oscim.core.GeoPoint;

public class Position {
	public Coordinate latitude;
	public Coordinate longitude;
	
	public static int smallRadius = 50000;
	public static int largeRadius = 100000;
	
	public Position(Location location) {
		this.latitude = new Coordinate(location.getLatitude(), Coordinate.NS_LABELS);
		this.longitude = new Coordinate(location.getLongitude(), Coordinate.EW_LABELS);
	}
	
	public Position(Coordinate lat, Coordinate lon) {
		this.latitude = lat;
		this.longitude = lon;
	}
	
	public Position(GeoPoint point) {
		this(new Coordinate(point.getLatitude(), Coordinate.NS_LABELS), new Coordinate(point.getLongitude(), Coordinate.EW_LABELS));
	}
	
	public Position(double lat, double lon) {
		this(new Coordinate(lat, Coordinate.NS_LABELS), new Coordinate(lon, Coordinate.EW_LABELS));
	}


	public Position(int[] positionE6) {
		// Index 0 is latitude and index 1 longitude, handed to GeoPoint's int constructor.
		this(new GeoPoint(positionE6[0], positionE6[1]));
	}

	public Position(String latString, String lonString) {
		this(CoordinateParser.parseLatitude(latString), CoordinateParser.parseLongitude(lonString));
	}
	
	public Position(GeoPosition pos) {
		this.latitude = new Coordinate(pos.getLatitude(), Coordinate.NS_LABELS);
		this.longitude = new Coordinate(pos.getLongitude(), Coordinate.EW_LABELS);
	}
	
	@Override
	public String toString() {
		if (!hasCoordinates()){
			return MainApplication.getAppContext().getString(R.string.unknown_location);	
		} else {
			return latitude.toString()+"  /  "+longitude.toString();
		}
	}
	
	public boolean hasCoordinates(){
		// Both Coordinates hold absolute degrees, so this is false only when both are exactly
		// zero.
		return latitude.degrees != 0 || longitude.degrees != 0;
	}
	
	public Position offsetBy(double bearing, double stationarySeconds) {
		GeoTransform t = new GeoTransform();
		GeoPosition pos = new GeoPosition(latitude.toRadians(), longitude.toRadians());
		// The second argument is wrapped in a Distance and the bearing converted from degrees by
		// Bearings.
		GeoPosition newPos = t.offset(pos, new Distance(stationarySeconds), Bearings.fromDegrees(bearing));
		
		return new Position(newPos);
	}
}
