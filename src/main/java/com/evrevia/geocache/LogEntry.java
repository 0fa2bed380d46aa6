/*
 * Data of one log, filled field by field by its various sources. setText keeps text non-null and
 * drops the shown form so it is built again. DATE_ORDER sorts logs by parsing the shown date back
 * through DateFormatter.
 */
package com.evrevia.geocache;

import android.text.Spanned;

import com.evrevia.logtype.LogType;
import com.evrevia.util.DateFormatter;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Vector;

/**
 * One log of a cache: from the live API, a GPX file, the cache database or the field note queue.
 */
public class LogEntry {

    /** The finder id of a log whose finder isn't known. */
    public static final long NO_ID = -1;

    /** The id; field notes not yet sent count down from Long.MAX_VALUE. */
    public long logId;
    /** The date as shown, in the long date format. */
    public String date = "";
    public LogType type = LogType.UNDEFINED;
    public String finder = "";
    public long finderId = NO_ID;
    /** Coordinates posted with the log, in microdegrees, or null. */
    public int[] updatedCoords;
    public Vector<CacheImage> images = new Vector<CacheImage>();
    /** The text as shown, built from the text on first display. */
    public Spanned spannedText;
    public String text = "";

    public String getText() {
        return text;
    }

    public String getBody() {
        return text;
    }

    public void setText(String text) {
        // Null becomes an empty string, and the shown text is cleared so it is rebuilt from the
        // new text.
        this.text = text == null ? "" : text;
        this.spannedText = null;
    }

    /**
     * Newest first; logs of the same day by id, highest first. A date that can't be read sorts
     * last.
     */
    public static final Comparator<LogEntry> DATE_ORDER = new Comparator<LogEntry>() {
        @Override
        public int compare(LogEntry a, LogEntry b) {
            long dateA = time(a);
            long dateB = time(b);
            if (dateA != dateB) {
                // Larger time first: with a at 2000 ms and b at 1000 ms the result is -1, so a
                // comes before b.
                return dateA > dateB ? -1 : 1;
            }
            // Ids are compared rather than subtracted, since subtracting longs near Long.MAX_VALUE
            // would overflow.
            return a.logId == b.logId ? 0 : (a.logId > b.logId ? -1 : 1);
        }

        private long time(LogEntry log) {
            try {
                return DateFormatter.parseLongDate(log.date).getTime();
            } catch (ParseException | RuntimeException e) {
                // Catches runtime failures as well as ParseException, so one unreadable log never
                // aborts the sort; Long.MIN_VALUE lies below every parsed time.
                return Long.MIN_VALUE;
            }
        }
    };
}
