/*
 * Holds one latitude or longitude as an unsigned degree value plus a localized hemisphere label,
 * and formats it as degrees and decimal minutes. The sign moves into the label at construction and
 * is recovered by comparing the label with the localized west and south strings.
 */
package com.evrevia.util;

import com.evrevia.MainApplication;
import com.evrevia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Coordinate {
	private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
	private static DecimalFormat threeDigitFormat = new DecimalFormat("000");
	/**
	 * US symbols keep the decimal separator a dot in any locale.
	 */
	private static DecimalFormat minutesFormat = new DecimalFormat("00.000", new DecimalFormatSymbols(Locale.US));
	private static DecimalFormat fineMinutesFormat = new DecimalFormat("00.0000", new DecimalFormatSymbols(Locale.US));
	public static String[] NS_LABELS = new String[] { MainApplication.getAppContext().getString(R.string.north_abr), MainApplication.getAppContext().getString(R.string.south_abr) };
	public static String[] EW_LABELS = new String[] { MainApplication.getAppContext().getString(R.string.east_abr), MainApplication.getAppContext().getString(R.string.west_abr)  };
	public String hemisphere;
	public double degrees;

	public String formatDegrees() {
		if (hemisphere.equals(MainApplication.getAppContext().getString(R.string.east_abr)) || hemisphere.equals(MainApplication.getAppContext().getString(R.string.west_abr))) {
			// Longitudes reach 180, so east/west values get three digits.
			return threeDigitFormat.format((int)degrees);
		} else {
			return twoDigitFormat.format((int)degrees);
		}
	}
	public String formatMinutes() {
		// For example 12.5 degrees gives 0.5 × 60 = 30, shown as 30.000.
		return minutesFormat.format((degrees-(int)degrees) * 60);
	}
	public Coordinate(double degrees, String[] labels){
		// Positive values take the first label; zero and negative take the second, e.g. -122.25
		// with EW_LABELS stores the west label and 122.25.
		this.hemisphere = labels[Math.signum(degrees)>0 ? 0 : 1];
		this.degrees = Math.abs(degrees);
	}
	
	@Override
	public String toString() {
		return hemisphere+" "+formatDegrees()+"° "+formatMinutes();
	}
	
	public double toRadians(){
		return getSignedDegrees() * Math.PI / 180;
	}
	
	public double getSignedDegrees(){
		double signum = (hemisphere.equals(MainApplication.getAppContext().getString(R.string.west_abr)) || hemisphere.equals(MainApplication.getAppContext().getString(R.string.south_abr))) ? -1 : 1;
		return signum * degrees;
	}
}
