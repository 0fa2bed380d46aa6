/*
 * Checks DateFormatter's day names, its ISO, time, date-time and US date formats, and that
 * zone-dependent output follows a changed default zone. changeZone sets the default TimeZone first
 * and then delivers ACTION_TIMEZONE_CHANGED, the order the system uses. restoreZone undoes both
 * after every test.
 */
package com.evrevia.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;


import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    /**
     * One day in milliseconds, 86 400 000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Captured when the test instance is created, before any test changes the zone; JUnit creates
     * a new instance for each test.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Restores the JVM default zone and then notifies DateFormatter, so no changed zone leaks
        // into the next test.
        TimeZone.setDefault(savedZone);
        DateFormatter.onTimezoneChanged();
    }

    @Test
    public void nearDaysHaveNames() {
        long now = System.currentTimeMillis();
        assertEquals("Today", DateFormatter.describeDay(now));
        assertEquals("Yesterday", DateFormatter.describeDay(now - DAY));
        assertEquals("Tomorrow", DateFormatter.describeDay(now + DAY));
        // Five days away has no name and falls back to formatDateMillis.
        assertEquals(DateFormatter.formatDateMillis(now - 5 * DAY), DateFormatter.describeDay(now - 5 * DAY));
    }

    @Test
    public void isoTimesAreWrittenInGmt() {
        // 1 day + 3 h + 4 min after the epoch is 1970-01-02 03:04 in GMT, written to the minute
        // with a Z suffix.
        assertEquals("1970-01-02T03:04Z", DateFormatter.formatIsoMillis(new Date(DAY + 3 * 3600000L + 4 * 60000L)));
    }

    @Test
    public void timesFollowTheDeviceZoneAfterItChanges() {
        Date epoch = new Date(0);
        changeZone("GMT+02:00");
        assertEquals("02:00", DateFormatter.formatTime(epoch));
        assertEquals("1970-01-01 02:00:00", DateFormatter.formatDateTimeSeconds(epoch));
        changeZone("GMT-05:00");
        // GMT-05:00 moves the epoch back to 19:00 on 31 December 1969, so the US date shows the
        // previous day.
        assertEquals("19:00", DateFormatter.formatTime(epoch));
        assertEquals("12/31/1969", DateFormatter.formatUsDate(epoch));
        // the GMT format keeps its zone
        assertEquals("1970-01-01T00:00Z", DateFormatter.formatIsoMillis(epoch));
    }

    private static void changeZone(String id) {
        // as the system does: the default zone changes, then the broadcast arrives
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // The receiver is created directly and given the new zone's id in the time-zone extra.
        new Formatter$TimezoneChangedReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", id));
    }
}
