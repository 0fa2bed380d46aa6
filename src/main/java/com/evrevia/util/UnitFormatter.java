/*
 * Formats metric speeds, distances and altitudes for display, in imperial units when the
 * imperialUnitsPref preference is true or unset and in metric otherwise. Fractions are truncated,
 * not rounded.
 */
package com.evrevia.util;

import com.evrevia.ResourceHelper;

public class UnitFormatter {
	public static String formatSpeed(float m_per_s) {
		boolean imperial = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.imperialUnitsPref, true);
		if (imperial) {
			double miles_per_hour = m_per_s * 2.2369362920544025d;
			// For example 10 m/s is 22.369 mi/h, truncated to 22.36.
			return ((int)(miles_per_hour * 100) / 100.0d) + " mi/h";
		} else {
			double km_per_hour = m_per_s * 3.6d;
			return ((int)(km_per_hour * 100) / 100.0d) + " km/h";
		}
	}
	
	public static String formatDistance(float m) {
		boolean imperial = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.imperialUnitsPref, true);
		if (imperial) {
			double ft = (double)m / 0.3048d;
			// 528 ft is a tenth of a mile; e.g. 200 m is 656.2 ft and shows as 0.12 mi.
			if (ft >= 528d) {
				return ((float)(int)(ft / 5280d * 100) / 100f) + " mi";				
			} else {
				return ((int)ft) + " ft";			
			}
		} else {
			if (m >= 1000f) {
				return ((float)(int)((double)m / 1000d * 100) / 100f) + " km";				
			} else {
				return ((int)m) + " m";			
			}
		}
	}
	
	public static String formatAltitude(double m) {
		boolean imperial = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.imperialUnitsPref, true);
		if (imperial) {
			double ft = m / 0.3048d;
			return ((int)ft) + " ft";			
		} else {
			return ((int)m) + " m";			
		}
	}
}
