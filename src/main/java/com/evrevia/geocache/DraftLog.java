/*
 * getDate parses the two text fields together on every call, and the nested map type groups drafts
 * under their date text.
 */
package com.evrevia.geocache;

import com.evrevia.logtype.LogType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * A log draft (field note) kept on the website, or a find to be saved as a submitted field note.
 * The date is MM/dd/yyyy and the time HH:mm, in local time.
 */
public class DraftLog {
    public String guid;
    public String cacheCode;
    public String cacheName;
    public LogType logType = LogType.UNDEFINED;
    public String date;
    public String time;
    public String logText = "";

    /** The date and time as one value; now when they can't be read. */
    public Date getDate() {
        try {
            // The parts are joined with a space before parsing, so a null date or time gives text
            // such as "null 14:30" that fails and falls back to now. SimpleDateFormat is lenient
            // by default, so an out-of-range day rolls into the next month instead of failing.
            return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).parse(date + " " + time);
        } catch (ParseException | RuntimeException e) {
            return new Date();
        }
    }

    /** Drafts by their MM/dd/yyyy date, in the order the days were first seen. */
    public static class FieldNoteResult extends LinkedHashMap<String, Vector<DraftLog>> {
    }
}
