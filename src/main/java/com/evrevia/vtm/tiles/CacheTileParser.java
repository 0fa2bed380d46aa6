/*
 * Turns a tile-info JSON body into approximate latitude/longitude positions for each code it
 * lists. parseCacheBounds reads the "data" object, whose keys name grid cells and whose arrays
 * hold entries with an "i" code, and records for each code the smallest and largest cell column
 * and row it appears in. computeOffsets turns that cell range into a pixel offset inside the
 * 256-pixel tile. toLatLon projects the tile position plus that offset to degrees with an inverse
 * Mercator formula. A code that spans only one cell column or one cell row has no offset and is
 * left out of the result.
 */
package com.evrevia.vtm.tiles;

import com.evrevia.util.StringUtils2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class CacheTileParser{

	private static double degToRad = Math.PI / 180;
	/**
	 * 360/π is twice the radians-to-degrees factor, so that toLatLon can compute 2·atan(e^y) − 90
	 * in one step.
	 */
	private static double doubleRadToDeg = 360 / Math.PI;
	/**
	 * Holds 2^0 through 2^22, the number of tiles per map side at each zoom; a zoom above 22
	 * throws ArrayIndexOutOfBoundsException in toLatLon.
	 */
	private static final long[] pow2Table;
	
	static{
		pow2Table = new long[23];
		for(int c = 0; c < pow2Table.length; c++){
			pow2Table[c] = 1 << c;
		}
	}
	
	/**
	 * Returns a map from code to {latitude, longitude}; a blank body yields an empty map.
	 */
	public static HashMap<String, Number[]> parseCacheBounds(TileResult result){
		HashMap<String, Number[]> returnVal = new HashMap<String, Number[]>();
		
		if(!StringUtils2.isBlank(result.body)){
			String data = result.body;
			
			int x = result.tile.tileX;
			int y = result.tile.tileY;
			int z = result.tile.zoomLevel;
			
			HashMap<String, Integer[]> tmpBounds = new HashMap<String, Integer[]>();
			
			JsonObject root = (JsonObject)new JsonParser().parse(data);
			// If "data" is absent this is null and the loop below throws NullPointerException.
			JsonObject cacheData = (JsonObject)root.get("data");
			for(Map.Entry<String, JsonElement> location : cacheData.entrySet()){
				JsonArray caches = location.getValue().getAsJsonArray();
				int cacheCount = caches.size();
				String locStr = location.getKey();
				// Drops the first and last characters of the key and splits the rest on the comma,
				// so "(12, 40)" gives column 12 and row 40.
				String[] locData = locStr.substring(1, locStr.length() - 1).split(",");
				int tileX = Integer.parseInt(locData[0].trim());
				int tileY = Integer.parseInt(locData[1].trim());
				
				for(int c = 0; c < cacheCount; c++){
					String geocacheCode = ((JsonObject)caches.get(c)).get("i").getAsString();
					Integer[] minMax = tmpBounds.get(geocacheCode);
					if(minMax == null){
						// These start values sit outside the cell range, so the first min/max
						// update always replaces them.
						minMax = new Integer[]{ 300, 300, -1, -1 };
						tmpBounds.put(geocacheCode, minMax);
					}
					
					minMax[0] = Math.min(minMax[0], tileX);
					minMax[1] = Math.min(minMax[1], tileY);
					minMax[2] = Math.max(minMax[2], tileX);
					minMax[3] = Math.max(minMax[3], tileY);
				}
			}
			
			String[] codes = tmpBounds.keySet().toArray(new String[tmpBounds.keySet().size()]);
			for(String code : codes){
				Double[] latLng = toLatLon(x, y, z, computeOffsets(tmpBounds.get(code)));
				// A null position means the code has no usable offset, so it ends up absent from
				// the returned map.
				if(latLng == null){
					returnVal.remove(code);
				}
				else{
					returnVal.put(code, latLng);
				}
			}
		}
		
		return returnVal;
	}
	
	// Estimates the pixel position of a cache inside the tile from the range of grid cells it covers
	private static Integer[] computeOffsets(Integer[] logXY){
		// The spread is the number of cells between the first and last occurrence, not the count
		// of cells.
		int gcXDelta = logXY[2] - logXY[0];
		int gcYDelta = logXY[3] - logXY[1];
		
		if(gcXDelta == 0 || gcYDelta == 0){
			return null;
		}
		else{
			// A spread of 1 puts the point at pixel 2 or 254, at the tile edge. A larger spread
			// gives four pixels per cell plus 6; for example, a minimum of 10 and a maximum of 12
			// gives (10 << 2) + 6 = 46.
			int gcX = (gcXDelta == 1) ? (logXY[0] == 0) ? 2 : 254 : (logXY[0] << 2) + 6;
			int gcY = (gcYDelta == 1) ? (logXY[1] == 0) ? 2 : 254 : (logXY[1] << 2) + 6;
	
			return new Integer[]{ gcX, gcY };
		}
	}
	
	/**
	 * Converts a location from relative tile coordinates (i.e. the tile X,Y with a 0 to 256 range) to a
	 * latitude and longitude
	 */
	private static Double[] toLatLon(int tileX, int tileY, int zoomLevel, Integer[] logXY){
		if(logXY == null){
			return null;
		}
		else{
			double latitude;
			double longitude;
			
			double mapSize = pow2Table[zoomLevel];
			
			// 1.40625 is 360/256, so a global pixel position divided by mapSize becomes degrees.
			// The 256L keeps the product in long arithmetic.
			double lngX = 1.40625 * (256L * tileX + logXY[0]);
			double latY = 1.40625 * (256L * tileY + logXY[1]);
			
			longitude = (lngX / mapSize) - 180;
			// Y runs from −180 at the top of the map to 180 at the bottom. At Y = 0, atan(e^0) =
			// π/4, and 90 − (360/π)·π/4 gives latitude 0.
			double Y = latY / mapSize - 180;
			latitude = 90 - doubleRadToDeg * Math.atan(Math.exp(Y * degToRad));
			
			return new Double[]{ latitude, longitude };
		}
	}
}
