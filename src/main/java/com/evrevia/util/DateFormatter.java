/*
 * Keeps shared static formatters: fixed-pattern US-locale ones for machine-readable strings and
 * default-locale styles for display. Each is exposed through a static parse or format method. The
 * zone held by a formatter decides how an instant is shown, so onTimezoneChanged has to run after
 * the device zone changes to keep the local ones in step. describeDay combines dayOffset and
 * truncateToDay to name nearby days and falls back to the short date otherwise.
 */
package com.evrevia.util;

import com.evrevia.MainApplication;
import com.evrevia.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting helpers.
 */
public class DateFormatter {
	private static SimpleDateFormat usDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Drops seconds and milliseconds and writes GMT time with a literal Z; formatIsoMillis uses
     * this format, not isoMillisFormat.
     */
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
    static {
        isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private static SimpleDateFormat isoDateTimeFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	/**
	 * The quoted 'Z' is matched only as text. The zone is forced to GMT below, so parsed times are
	 * read as UTC.
	 */
	private static SimpleDateFormat isoMillisFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	private static DateFormat shortTimeFormat=DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    private static DateFormat mediumTimeFormat=DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * Uses the SHORT style; formatLongDate, formatLongDateTime, parseLongDate and formatDateMillis
     * all go through it.
     */
    private static DateFormat longDateFormat=DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    /**
     * Same SHORT style as above, but the static block pins this copy and the next to fixed zones,
     * so one instant can be shown as its GMT or Pacific calendar date.
     */
    private static DateFormat gmtDateFormat=DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    private static DateFormat pacificDateFormat=DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    private static DateFormat mediumDateFormat=DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * LONG style, used both to format and to parse full dates.
     */
    private static DateFormat fullDateFormat=DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

    static {
        pacificDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        isoMillisFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * The formats above took the default zone when they were built. After the device changes its
     * zone they are moved to the new default; the GMT, ISO-millis and Pacific formats keep their
     * fixed zones.
     */
    public static void onTimezoneChanged() {
        TimeZone zone = TimeZone.getDefault();
        for (DateFormat format : new DateFormat[] {usDateFormat, timeFormat, isoDateFormat, dateTimeFormat,
                isoDateTimeFormat, shortTimeFormat, mediumTimeFormat, longDateFormat,
                mediumDateFormat, fullDateFormat}) {
            format.setTimeZone(zone);
        }
    }

    public static Date parseUsDate(String usDate) throws ParseException {
    	// Reads the yyyy-MM-dd'T'HH:mm:ss pattern of isoDateTimeFormat in its current zone;
    	// MM/dd/yyyy text goes through parseUsDateString.
    	return isoDateTimeFormat.parse(usDate);
    }

    public static Date parseIsoMillis(String isoDate) throws ParseException {
    	return isoMillisFormat.parse(isoDate);
    }
    
    public static String formatMediumDateTime(Date date) {
    	// Joins the medium date and the short time with a comma and a space.
    	return mediumDateFormat.format(date)+", "+shortTimeFormat.format(date);
    }
    public static String formatLongDateTime(Date date) {
    	return longDateFormat.format(date)+", "+shortTimeFormat.format(date);
    }
    public static String formatLongDate(Date date) {
    	return longDateFormat.format(date);
    }
    public static String formatUsDate(Date date) {
    	return usDateFormat.format(date);
    }
    public static String formatTime(Date date) {
    	return timeFormat.format(date);
    }
    public static String formatPacificDate(Date date) {
    	return pacificDateFormat.format(date);
    }
	public static String formatGmtDate(Date date) {
		return gmtDateFormat.format(date);
	}
	public static String formatShortTime(Date date) {
		return shortTimeFormat.format(date);
	}
	public static String formatMediumTime(Date date) {
		return mediumTimeFormat.format(date);
	}
	public static String formatDateTimeSeconds(Date date) { return dateTimeFormat.format(date); }
	public static String formatIsoDate(Date date) { return isoDateFormat.format(date); }
	public static Date parseDateTime(String dateTime) throws ParseException { return dateTimeFormat.parse(dateTime); }
    public static String formatIsoMillis(Date date) {
        return isoFormat.format(date);
    }
    public static String formatFullDate(Date date) {
    	return fullDateFormat.format(date);
    }
    public static Date parseFullDate(String fullDate) throws ParseException {
    	return fullDateFormat.parse(fullDate);
    }
    public static Date parseLongDate(String date) throws ParseException {
    	return longDateFormat.parse(date);
    }
    public static Date parseUsDateString(String usDate) throws ParseException {
    	return usDateFormat.parse(usDate);
    }
    /**
     * DateFormat.format accepts a Number and reads it as epoch milliseconds.
     */
    public static String formatDateMillis(long date) { return longDateFormat.format(date); }

    /**
     * Positive results are past days, e.g. yesterday gives 1 and tomorrow -1.
     */
    private static int dayOffset(long day) {
        Calendar cal1 = Calendar.getInstance(), cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(day);
        truncateToDay(cal1);
        Calendar now = truncateToDay(cal2);
        // Both calendars sit at noon, so the gap is whole days unless a daylight-saving change
        // adds or removes an hour; rounding absorbs it, e.g. 23 hours gives 0.958 and rounds to 1.
        long deltaMillis = now.getTimeInMillis() - cal1.getTimeInMillis();
        // milliseconds per day
        double deltaDays = deltaMillis / 8.64E07;
        return (int) Math.round(deltaDays);
    }

    public static Calendar truncateToDay(Calendar c) {
        // Setting PM and then HOUR 0 places the time at 12:00 noon, not midnight, in the
        // calendar's zone.
        c.set(Calendar.AM_PM, Calendar.PM);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR, 0);
        return c;
    }

    public static String describeDay(long time) {
        // Offsets of -1, 0 and 1 get localized words; anything else falls back to
        // formatDateMillis.
        int dayOffset = dayOffset(time);
        switch (dayOffset) {
            case -1:
                return MainApplication.getAppContext().getString(R.string.tomorrow);
            case 0:
                return MainApplication.getAppContext().getString(R.string.today);
            case 1:
                return MainApplication.getAppContext().getString(R.string.yesterday);
            default:
                return DateFormatter.formatDateMillis(time);
        }
    }
}
