/*
 * Publication states of a geocache, each bound to its serialized text. The nested Adapter writes a
 * constant as that text and reads text back by searching the constants. The five values are
 * distinct, so reading what was written returns the same constant.
 */
package com.evrevia.gcapi_v1.model;

import c.k.c.a.b_2;
import c.k.c.d.d_2;
import c.k.c.l_2;

import java.io.IOException;

@b_2(ListGeocache$StatusEnum.Adapter.class)
public enum ListGeocache$StatusEnum {
    UNPUBLISHED("Unpublished"), ACTIVE("Active"), DISABLED("Disabled"), LOCKED("Locked"), ARCHIVED("Archived");
    public String value;

    ListGeocache$StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends l_2<ListGeocache$StatusEnum> {
        @Override
        public void write(d_2 jsonWriter,
                          ListGeocache$StatusEnum enumeration) throws IOException {
            jsonWriter.e(enumeration.getValue());
        }

        @Override
        public ListGeocache$StatusEnum read(c.k.c.d.b_2 jsonReader) throws IOException {
            // The reader's result is turned into text first, so the comparison below always works
            // on a String.
            String value = String.valueOf(jsonReader.C());
            // The scan follows declaration order and stops at the first equal value: "Archived"
            // returns ARCHIVED, but "ARCHIVED" finds nothing in the loop.
            for (ListGeocache$StatusEnum status : ListGeocache$StatusEnum.values()) {
                if (String.valueOf(status.value).equals(value)) {
                    return status;
                }
            }
            // No match gives null, not an error.
            return null;
        }
    }
}
