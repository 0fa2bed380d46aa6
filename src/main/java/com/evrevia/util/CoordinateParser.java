/*
 * Parses latitude and longitude from free text, first as hemisphere-prefixed degrees with optional
 * minutes and seconds, and otherwise as plain decimal numbers. The hemisphere abbreviations are
 * read from string resources once, when the class loads, so the application context must exist by
 * then. parseLatLon finds the latitude first and searches for the longitude only after that match.
 * Failure on either axis throws RuntimeException.
 */
package com.evrevia.util;

import com.evrevia.MainApplication;
import com.evrevia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoordinateParser {
	
	enum CoordinateAxis {
		LAT,
		LON;
	}
	
	private static final String northAbbrev = MainApplication.getAppContext().getString(R.string.north_abr);
	private static final String eastAbbrev = MainApplication.getAppContext().getString(R.string.east_abr);
	private static final String southAbbrev = MainApplication.getAppContext().getString(R.string.south_abr);
	private static final String westAbbrev = MainApplication.getAppContext().getString(R.string.west_abr);
	
	/**
	 * Group 1 is one hemisphere character, group 2 whole degrees and group 3 whole minutes. Then
	 * comes either group 4, the digits after a dot or comma in decimal minutes, or group 5,
	 * seconds with optional decimals and an optional '' or " mark.
	 */
	private static final Pattern latPattern = Pattern.compile("\\b([" + northAbbrev + southAbbrev + "])\\s*(\\d+)°?(?:\\s*(\\d+)(?:[.,](\\d+)|'?\\s*(\\d+(?:[.,]\\d+)?)(?:''|\")?)?)?", Pattern.CASE_INSENSITIVE);
	private static final Pattern lonPattern = Pattern.compile("\\b([" + westAbbrev + eastAbbrev + "])\\s*(\\d+)°?(?:\\s*(\\d+)(?:[.,](\\d+)|'?\\s*(\\d+(?:[.,]\\d+)?)(?:''|\")?)?)?", Pattern.CASE_INSENSITIVE);
	
	private static class ParsedCoordinate {
		final double value;
		final int start;
		final int length;
		public ParsedCoordinate(double value, int start, int length) {
			this.value = value;
			this.start = start;
			this.length = length;
		}
	}

	public static double[] parseLatLon(String coords) {
		ParsedCoordinate latitudeValue = parseCoordinate(coords, CoordinateAxis.LAT);
		// Cutting the text at the latitude's start plus length keeps the longitude pass from
		// matching text inside the latitude.
		ParsedCoordinate longitudeValue = parseCoordinate(coords.substring(latitudeValue.start + latitudeValue.length), CoordinateAxis.LON);
		return new double[] { latitudeValue.value, longitudeValue.value };
	}

	private static ParsedCoordinate parseCoordinate(String coord, CoordinateAxis axis) {
		Matcher matcher = ( (CoordinateAxis.LAT == axis) ? latPattern : lonPattern).matcher(coord );
		if ( matcher.find() ) {
			// The sign is negative only when the captured character equals the south or west
			// abbreviation, ignoring case.
			double sign = matcher.group(1).equalsIgnoreCase(southAbbrev) || matcher.group(1).equalsIgnoreCase(westAbbrev) ? -1 : 1;
			// Integer.valueOf throws NumberFormatException for digits beyond int range, and
			// nothing catches it on this path.
			double grad = Integer.valueOf(matcher.group(2));
			double min = 0;
			double sec = 0;
			if (matcher.group(3) != null) {
				min = Integer.valueOf(matcher.group(3));
				if (matcher.group(4) != null) {
					// For example, "N 12° 34.5" gives grad 12 and min 34, and "0.5" times 60 gives
					// 30 seconds, so the value is 12 + 34/60 + 30/3600 = 12.575.
					sec = Double.parseDouble("0." + matcher.group(4)) * 60d; // "12°34.567'"
				} else if (matcher.group(5) != null) {
					sec = Double.parseDouble(matcher.group(5).replace(",", ".")); // "12°34'56.7''"
				}
			}
			// The sign multiplies the whole sum, so a south or west value negates its minutes and
			// seconds too.
			double val = sign * ( grad + min/60 + sec/3600 );
			return new ParsedCoordinate(val, matcher.start(), matcher.group().length());
		} else {
			// Try to parse this as a general double and hope that we get lucky!
			String genericCoord = coord.trim().split("\\s+")[axis == CoordinateAxis.LON ? coord.trim().split("\\s+").length - 1 : 0];
			if (genericCoord != null && genericCoord.length() > 0) {
				try {
					// The position is found in the untrimmed text so that parseLatLon's cut lines
					// up; blank input gives an empty token and falls through to the exception.
					int location = axis == CoordinateAxis.LON ? coord.lastIndexOf(genericCoord) : coord.indexOf(genericCoord);
					double val = Double.parseDouble(genericCoord);
					return new ParsedCoordinate(val, location, genericCoord.length());
				} catch (NumberFormatException nfe) { }
			}
		}
	
		throw new RuntimeException("Could not parse coordinates as " + axis + ": \"" + coord + "\"");
	}

    public static double parseLatitude( String coord ) {
    	return parseCoordinate(coord, CoordinateAxis.LAT).value;
    }
    
    public static double parseLongitude( String coord ) {
    	return parseCoordinate(coord, CoordinateAxis.LON).value;
    }
}
