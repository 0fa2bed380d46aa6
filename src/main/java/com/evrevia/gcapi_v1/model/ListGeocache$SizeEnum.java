/*
 * Cache sizes, each tied to the exact text that stands for it in serialized data. The nested
 * Adapter converts both ways: write emits a constant's value, and read scans the constants for one
 * whose value equals the incoming text. Because all seven values differ, a written constant always
 * reads back as itself.
 */
package com.evrevia.gcapi_v1.model;

import c.k.c.a.b_2;
import c.k.c.d.d_2;
import c.k.c.l_2;

import java.io.IOException;

@b_2(ListGeocache$SizeEnum.Adapter.class)
public enum ListGeocache$SizeEnum {
    MICRO("Micro"), REGULAR("Regular"), SMALL("Small"), OTHER("Other"), UNKNOWN("Unknown"), LARGE("Large"), VIRTUAL("Virtual");
    public String value;

    ListGeocache$SizeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends l_2<ListGeocache$SizeEnum> {
        @Override
        public void write(d_2 jsonWriter,
                          ListGeocache$SizeEnum enumeration) throws IOException {
            jsonWriter.e(enumeration.getValue());
        }

        @Override
        public ListGeocache$SizeEnum read(c.k.c.d.b_2 jsonReader) throws IOException {
            String value = String.valueOf(jsonReader.C());
            for (ListGeocache$SizeEnum size : ListGeocache$SizeEnum.values()) {
                // Comparison is exact and case-sensitive: "Small" gives SMALL, while "small" or "
                // Small" falls through.
                if (String.valueOf(size.value).equals(value)) {
                    return size;
                }
            }
            // Unmatched text yields null instead of an exception, so a caller must check for a
            // missing size.
            return null;
        }
    }
}
