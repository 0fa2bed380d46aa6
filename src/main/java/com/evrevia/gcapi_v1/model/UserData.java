package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

/**
 * Per-user state attached to a geocache. The three flags start as false and the dates, note and
 * coordinates start as null, so an object that is never filled in reads as not favorited, watched
 * or ignored.
 */
public class UserData {

    @c_2("foundDate")
    public String foundDate = null;

    @c_2("dnfDate")
    public String dnfDate = null;

    @c_2("correctedCoordinates")
    public Coordinates correctedCoordinates = null;

    @c_2("isFavorited")
    public Boolean isFavorited = false;

    @c_2("note")
    public String note = null;

    @c_2("watched")
    public Boolean watched = false;

    @c_2("ignored")
    public Boolean ignored = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || UserData.class != o.getClass()) {
            return false;
        }
        UserData userData = (UserData) o;
        // Covers the same seven fields as hashCode; keep both lists in step.
        return l.a.a.b.c_2.a(foundDate, userData.foundDate) &&
                l.a.a.b.c_2.a(dnfDate, userData.dnfDate) &&
                l.a.a.b.c_2.a(correctedCoordinates, userData.correctedCoordinates) &&
                l.a.a.b.c_2.a(isFavorited, userData.isFavorited) &&
                l.a.a.b.c_2.a(note, userData.note) &&
                l.a.a.b.c_2.a(watched, userData.watched) &&
                l.a.a.b.c_2.a(ignored, userData.ignored);
    }

    public Coordinates getCorrectedCoordinates() {
        return correctedCoordinates;
    }

    public String getFoundDate() {
        return foundDate;
    }

    public String getNote() {
        return note;
    }

    @Override
    public int hashCode() {
        return l.a.a.b.c_2.a(foundDate, dnfDate, correctedCoordinates, isFavorited, note, watched, ignored);
    }

    /**
     * Declared Boolean rather than boolean, so unboxing the result throws if the field has been
     * set to null.
     */
    public Boolean isIgnored() {
        return ignored;
    }

    public Boolean isWatched() {
        return watched;
    }

    /**
     * Indents continuation lines by four spaces; a null value prints as "null".
     */
    public final String toIndentedString(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.toString().replace("\n", "\n    ");
    }

    public String toString() {
        return a_2.b("class UserData {\n", "    foundDate: ").append(toIndentedString(foundDate)).append("\n").append("    dnfDate: ").append(toIndentedString(dnfDate)).append("\n").append("    correctedCoordinates: ").append(toIndentedString(correctedCoordinates)).append("\n").append("    isFavorited: ").append(toIndentedString(isFavorited)).append("\n").append("    note: ").append(toIndentedString(note)).append("\n").append("    watched: ").append(toIndentedString(watched)).append("\n").append("    ignored: ").append(toIndentedString(ignored)).append("\n").append("}").toString();
    }
}
