/*
 * Parses JSON text with JsonParser into JsonObject and JsonArray values read by typed getters. It
 * also writes JSON with JsonWriter's chained calls and parses the output back. A missing member
 * gives JsonObject.NOT_FOUND from getRaw but throws JSONException from getString.
 */
package com.evrevia.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserWriterTest {

    @Test
    public void parsedValuesAreReadByTypeAndMissingMembersAreNotFound() throws Exception {
        JsonObject o = (JsonObject) new JsonParser(
                "{\"Status\":{\"StatusCode\":0},\"Id\":\"12\",\"Lat\":47.5,\"On\":true,"
                        + "\"Logs\":[{\"Text\":\"a\"},{\"Text\":\"b\"}]}").nextValue();

        assertEquals(0, o.getJsonObject("Status").getInt("StatusCode"));
        // Id is the string "12", yet getInt returns 12, so the typed getter converts a string
        // holding a number.
        assertEquals(12, o.getInt("Id"));
        assertEquals(47.5, o.getDouble("Lat"), 0);
        assertTrue(o.getBoolean("On"));
        assertEquals(2, o.getJsonArray("Logs").length());
        // getArray and getJsonArray both reach the same Logs array here.
        assertEquals("b", o.getArray("Logs").getObject(1).getString("Text"));
        assertSame(JsonObject.NOT_FOUND, o.getRaw("UpdatedLatitude"));
    }

    @Test(expected = JSONException.class)
    public void aMissingMemberThrows() throws Exception {
        new JsonObject("{\"a\":1}").getString("b");
    }

    @Test
    public void writtenTextParsesBackToTheSameValues() throws Exception {
        JsonWriter writer = new JsonWriter();
        // The calls nest like the text: key() precedes each member value, and each object() or
        // array() closes with endObject() or endArray() in reverse order.
        writer.object().key("AccessToken").value("{AccessToken}").key("MaxPerPage").value(30L)
                .key("IsLite").value(true).key("Codes").array().value("GC1").value("GC2").endArray()
                .key("Inner").object().key("Lat").value(1.5).endObject().endObject();

        // No whitespace is written, the long 30 prints without a decimal point, and braces inside
        // a string value are written as they are.
        assertEquals("{\"AccessToken\":\"{AccessToken}\",\"MaxPerPage\":30,\"IsLite\":true,"
                + "\"Codes\":[\"GC1\",\"GC2\"],\"Inner\":{\"Lat\":1.5}}", writer.toString());
        JsonObject back = (JsonObject) new JsonParser(writer.toString()).nextValue();
        assertEquals("GC2", back.getJsonArray("Codes").getString(1));
        assertEquals(1.5, back.getJsonObject("Inner").getDouble("Lat"), 0);
    }
}
