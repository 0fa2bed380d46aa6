/*
 * A Gson data model for one user's own data on a geocache: find and DNF dates, corrected
 * coordinates, a note, and the favorite, watch and ignore flags. equals and hashCode cover all
 * seven fields, and toString prints them one per line with nested values indented.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

public class UserData {

    @SerializedName("foundDate")
    public String foundDate = null;

    @SerializedName("dnfDate")
    public String dnfDate = null;

    @SerializedName("correctedCoordinates")
    public Coordinates correctedCoordinates = null;

    /**
     * The three Boolean flags start as false, while the other fields start as null, so an instance
     * that is never filled reports false for these flags rather than null.
     */
    @SerializedName("isFavorited")
    public Boolean isFavorited = false;

    @SerializedName("note")
    public String note = null;

    @SerializedName("watched")
    public Boolean watched = false;

    @SerializedName("ignored")
    public Boolean ignored = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a UserData.
        if (o == null || UserData.class != o.getClass()) {
            return false;
        }
        UserData userData = (UserData) o;
        // ObjectUtils.equals counts two nulls as equal, so unset dates or notes on both sides
        // still match.
        return ObjectUtils.equals(foundDate, userData.foundDate) &&
                ObjectUtils.equals(dnfDate, userData.dnfDate) &&
                ObjectUtils.equals(correctedCoordinates, userData.correctedCoordinates) &&
                ObjectUtils.equals(isFavorited, userData.isFavorited) &&
                ObjectUtils.equals(note, userData.note) &&
                ObjectUtils.equals(watched, userData.watched) &&
                ObjectUtils.equals(ignored, userData.ignored);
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
        // It hashes the same seven fields that equals compares, in the same order, with null
        // counting as 0.
        return ObjectUtils.hashCodeMulti(foundDate, dnfDate, correctedCoordinates, isFavorited, note, watched, ignored);
    }

    /**
     * The return type is Boolean, not boolean, so a field set to null comes back as null and fails
     * when unboxed.
     */
    public Boolean isIgnored() {
        return ignored;
    }

    public Boolean isWatched() {
        return watched;
    }

    /**
     * A null value gives "null", and each line break in a value's text gains four spaces of
     * indent.
     */
    public final String toIndentedString(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.toString().replace("\n", "\n    ");
    }

    public String toString() {
        return new StringBuilder("class UserData {\n").append("    foundDate: ").append(toIndentedString(foundDate)).append("\n").append("    dnfDate: ").append(toIndentedString(dnfDate)).append("\n").append("    correctedCoordinates: ").append(toIndentedString(correctedCoordinates)).append("\n").append("    isFavorited: ").append(toIndentedString(isFavorited)).append("\n").append("    note: ").append(toIndentedString(note)).append("\n").append("    watched: ").append(toIndentedString(watched)).append("\n").append("    ignored: ").append(toIndentedString(ignored)).append("\n").append("}").toString();
    }
}
