/*
 * Reads start and end times out of free text, and combines a date with an HH:mm time. extractTime
 * strips HTML tags, walks the regex matches in order, drops bare numbers and impossible times, and
 * returns the index-th valid time. parseDateTime splits its input at the last space, parses each
 * side and joins them into one Date.
 */
package com.evrevia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An event cache's times, read from its short description, and its date (the placed date as the
 * cache store writes it, DateFormatter's long date) with such a time. A time is written H:mm on
 * the 24-hour clock or h:mm am/pm or h am/pm on the 12-hour clock; the first time in the text is
 * the start and the second the end. Times come back as HH:mm, or null when the text has none.
 */
public class EventDates {
    /**
     * Group 1 is the hour, group 2 the optional minutes, group 3 the a or p of am/pm. The
     * lookarounds keep digits inside longer numbers, decimals or h:mm:ss chains from matching on
     * their own.
     */
    private static final Pattern TIME = Pattern.compile("(?<![\\d:.])(\\d{1,2})(?::(\\d{2})(?![\\d:]))?(?:\\s*([AaPp])\\.?\\s?[Mm]\\.?(?![A-Za-z]))?");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    public static String extractStartTime(String text) {
        return extractTime(text, 0);
    }

    public static String extractEndTime(String text) {
        return extractTime(text, 1);
    }

    /**
     * The index-th time in the text, skipping numbers that are neither h:mm nor followed by am/pm.
     */
    private static String extractTime(String text, int index) {
        // Tags become spaces so text from neighbouring elements can't run together into one
        // number.
        Matcher m = TIME.matcher(TAG.matcher(text).replaceAll(" "));
        int found = 0;
        while (m.find()) {
            // A bare number, such as the 3 in "3 caches", is not taken as a time.
            if (m.group(2) == null && m.group(3) == null)
                continue;
            int hour = Integer.parseInt(m.group(1));
            int minute = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            if (m.group(3) != null) {
                if (hour < 1 || hour > 12)
                    continue;
                // Example: "7 pm" gives 7 % 12 + 12 = 19, "12 am" gives 0 and "12 pm" gives 12; an
                // hour of 0 or 13 with am/pm is skipped above.
                hour = hour % 12 + (m.group(3).equalsIgnoreCase("p") ? 12 : 0);
            }
            if (hour > 23 || minute > 59)
                continue;
            // found counts only valid times, so index 1 is the second valid time even when numbers
            // were skipped before it.
            if (found++ == index)
                return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        return null;
    }

    public static Date parseDate(String date) throws ParseException {
        return DateFormatter.parseLongDate(date);
    }

    /**
     * A date as parseDate reads it, a space and a time as HH:mm.
     */
    public static Date parseDateTime(String dateTime) throws ParseException {
        // The last space is used because the date part may itself contain spaces; a string without
        // any space can't hold both parts.
        int split = dateTime.lastIndexOf(' ');
        if (split < 0)
            throw new ParseException(dateTime, 0);
        Calendar day = Calendar.getInstance();
        day.setTime(parseDate(dateTime.substring(0, split)));
        Calendar time = Calendar.getInstance();
        time.setTime(new SimpleDateFormat("HH:mm", Locale.US).parse(dateTime.substring(split + 1)));
        // Only the hour and minute come from the parsed time; seconds and milliseconds are zeroed
        // on the day, in the default time zone.
        day.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
