/*
 * Wraps a SunriseSunsetCalculator built once for a location and time zone; each call asks it for
 * the official sunrise or sunset on the given date and returns the result as a Calendar.
 */
package com.evrevia.util.astro;

import android.location.Location;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.util.Calendar;

/**
 * Official sunrise and sunset at a location, worked out by SunriseSunsetCalculator. The time zone
 * is given by its id, such as "Europe/Berlin"; an unknown id counts as GMT.
 */
public class SunCalculator {

    private final SunriseSunsetCalculator calculator;

    public SunCalculator(Location location, String timeZoneId) {
        // Only latitude and longitude are copied from Android's Location into the library's own
        // Location type.
        calculator = new SunriseSunsetCalculator(
                new com.luckycatlabs.sunrisesunset.dto.Location(location.getLatitude(), location.getLongitude()), timeZoneId);
    }

    /**
     * Null on a day without sunrise, as in polar night.
     */
    public Calendar getSunrise(Calendar date) {
        return calculator.getOfficialSunriseCalendarForDate(date);
    }

    /**
     * Null on a day without sunset, as in polar day.
     */
    public Calendar getSunset(Calendar date) {
        return calculator.getOfficialSunsetCalendarForDate(date);
    }
}
