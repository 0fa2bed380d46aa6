/*
 * Converts v1 Geocache objects to and from JSON with the Gson from JSON, the one the client's
 * converter uses. Type, size and status are matched to their wire text exactly, including case, so
 * "MultiCache" reads as MULTICACHE while "multicache" reads as null. Text with no match, such as
 * "Huge" or "Gone", also reads as null and throws nothing. Writing turns each enum back into its
 * wire text, for example GPSADVENTURESEXHIBIT into "GpsAdventuresExhibit".
 */
package com.evrevia.gcapi_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrevia.gcapi_common.JSON;
import com.evrevia.gcapi_v1.model.Geocache;
import com.google.gson.Gson;

import org.junit.Test;

/**
 * Reads and writes v1 geocaches with the Gson the client's converter uses: type, size and status
 * travel as their wire text.
 */
public class GeocacheJsonTest {

    /**
     * Built from JSON so the tests exercise the same type adapters as the client.
     */
    private final Gson gson = new JSON().gson;

    @Test
    public void typeSizeAndStatusAreReadFromTheirWireText() {
        Geocache geocache = gson.fromJson(
                "{\"referenceCode\":\"GC12345\",\"type\":\"MultiCache\",\"size\":\"Micro\",\"status\":\"Archived\"}",
                Geocache.class);

        assertEquals("GC12345", geocache.getReferenceCode());
        assertEquals(Geocache.TypeEnum.MULTICACHE, geocache.type);
        assertEquals(Geocache.SizeEnum.MICRO, geocache.size);
        assertEquals(Geocache.StatusEnum.ARCHIVED, geocache.getStatus());
    }

    @Test
    public void unknownOrMiscasedTextReadsAsNull() {
        // Each of the three fields fails to match in its own way, lower case or an unknown word,
        // and each still leaves the rest of the object readable.
        Geocache geocache = gson.fromJson(
                "{\"type\":\"multicache\",\"size\":\"Huge\",\"status\":\"Gone\"}", Geocache.class);

        assertNull(geocache.type);
        assertNull(geocache.size);
        assertNull(geocache.getStatus());
    }

    @Test
    public void typeSizeAndStatusAreWrittenAsTheirWireText() {
        Geocache geocache = new Geocache();
        geocache.type = Geocache.TypeEnum.GPSADVENTURESEXHIBIT;
        geocache.size = Geocache.SizeEnum.UNKNOWN;
        geocache.status = Geocache.StatusEnum.DISABLED;

        String json = gson.toJson(geocache);

        // The JSON is passed as the assertion message, so a failure shows what was written.
        assertTrue(json, json.contains("\"type\":\"GpsAdventuresExhibit\""));
        assertTrue(json, json.contains("\"size\":\"Unknown\""));
        assertTrue(json, json.contains("\"status\":\"Disabled\""));
    }
}
