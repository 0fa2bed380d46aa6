/*
 * Two entry kinds, each with a fixed boolean: true for LOG, false for FIELDNOTE.
 */
package com.evrevia.api;

public enum LogEntryKind {
    LOG(true),
    FIELDNOTE(false);

    public boolean value;

    LogEntryKind(boolean value){
        this.value = value;
    }

}
