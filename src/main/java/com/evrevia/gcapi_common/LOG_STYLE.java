/*
 * A two-valued choice between posting a queued entry as a log or as a draft, parsed from its
 * stored text.
 */
package com.evrevia.gcapi_common;

import com.evrevia.api.LogEntryKind;

import java.util.Locale;

/**
 * How a queued entry goes to the site: as a log, or as a draft (field note). The stored "LogStyle"
 * text is a {@link LogEntryKind} name ("Log" or "Fieldnote").
 */
public enum LOG_STYLE {
    LOG,
    DRAFT;

    /**
     * "Log" in any case gives LOG; "Fieldnote" gives DRAFT. Other text throws, as
     * LogEntryKind.valueOf does.
     */
    public static LOG_STYLE of(String logStyle) {
        // Upper-cases with Locale.US so the result doesn't depend on the device locale. A null
        // argument throws NullPointerException.
        return LogEntryKind.valueOf(logStyle.toUpperCase(Locale.US)).value ? LOG : DRAFT;
    }
}
