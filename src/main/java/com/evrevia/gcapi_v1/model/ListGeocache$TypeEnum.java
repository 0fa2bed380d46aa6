/*
 * Geocache types mapped to their serialized text, with a nested Adapter that writes a constant's
 * value. The Adapter reads text back by a linear search over all nineteen constants. Since the
 * values are unique, writing and then reading any constant gives it back.
 */
package com.evrevia.gcapi_v1.model;

import c.k.c.a.b_2;
import c.k.c.d.d_2;
import c.k.c.l_2;

import java.io.IOException;

@b_2(ListGeocache$TypeEnum.Adapter.class)
public enum ListGeocache$TypeEnum {
    /**
     * Constant names are upper case while values keep mixed case, e.g. MULTICACHE holds
     * "MultiCache", so name() or valueOf cannot stand in for the value when converting.
     */
    TRADITIONAL("Traditional"), MULTICACHE("MultiCache"), VIRTUAL("Virtual"), LETTERBOX("Letterbox"), EVENT("Event"), MYSTERY("Mystery"), PROJECTAPE("ProjectApe"), WEBCAM("Webcam"), LOCATIONLESS("Locationless"), CITO("Cito"), EARTHCACHE("EarthCache"), MEGAEVENT("MegaEvent"), GPSADVENTURESEXHIBIT("GpsAdventuresExhibit"), WHERIGO("Wherigo"), LOSTANDFOUNDEVENT("LostAndFoundEvent"), GEOCACHINGHQ("GeocachingHq"), LOSTANDFOUNDCELEBRATION("LostAndFoundCelebration"), BLOCKPARTY("BlockParty"), GIGAEVENT("GigaEvent");
    public String value;

    ListGeocache$TypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends l_2<ListGeocache$TypeEnum> {
        @Override
        public void write(d_2 jsonWriter,
                          ListGeocache$TypeEnum enumeration) throws IOException {
            jsonWriter.e(enumeration.getValue());
        }

        @Override
        public ListGeocache$TypeEnum read(c.k.c.d.b_2 jsonReader) throws IOException {
            String value = String.valueOf(jsonReader.C());
            for (ListGeocache$TypeEnum type : ListGeocache$TypeEnum.values()) {
                // Exact, case-sensitive match on value: "EarthCache" yields EARTHCACHE, while
                // "Earthcache" matches none.
                if (String.valueOf(type.value).equals(value)) {
                    return type;
                }
            }
            // Any text outside the nineteen values produces null rather than an exception.
            return null;
        }
    }
}
