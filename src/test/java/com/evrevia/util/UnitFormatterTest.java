/*
 * Sets the imperial-units preference in PreferenceMigrator's shared preferences and checks
 * UnitFormatter's distance, speed and altitude text in both systems. Input is in metres and metres
 * per second. With the key removed, imperial units apply.
 */
package com.evrevia.util;

import static org.junit.Assert.assertEquals;

import com.evrevia.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatterTest {

    private static void useImperialUnits(boolean imperial) {
        // commit writes synchronously, so the next formatter call already sees the new value.
        PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.imperialUnitsPref, imperial).commit();
    }

    @Test
    public void imperialUnitsSwitchToMilesFromATenthOfAMile() {
        useImperialUnits(true);
        // 100 m is 328 ft. 200 m is 0.124 mi, above a tenth of a mile, so it is shown in miles
        // with two decimals.
        assertEquals("328 ft", UnitFormatter.formatDistance(100f));
        assertEquals("0.12 mi", UnitFormatter.formatDistance(200f));
        assertEquals("22.36 mi/h", UnitFormatter.formatSpeed(10f));
        assertEquals("3280 ft", UnitFormatter.formatAltitude(1000));
    }

    @Test
    public void metricUnitsSwitchToKilometresFromOneKilometre() {
        useImperialUnits(false);
        assertEquals("999 m", UnitFormatter.formatDistance(999f));
        // 999 m stays in metres; 1234 m switches to kilometres with two decimals.
        assertEquals("1.23 km", UnitFormatter.formatDistance(1234f));
        // 10 m/s × 3.6 = 36.0 km/h, shown with one decimal.
        assertEquals("36.0 km/h", UnitFormatter.formatSpeed(10f));
        assertEquals("1000 m", UnitFormatter.formatAltitude(1000));
    }

    @Test
    public void imperialIsTheDefault() {
        PreferenceMigrator.getPrefs().edit().remove(ResourceHelper.PrefKeys.imperialUnitsPref).commit();
        assertEquals("328 ft", UnitFormatter.formatDistance(100f));
    }
}
