/*
 * Wraps an org.json JSONTokener and rebuilds each value it returns as this package's types,
 * converting nested objects and arrays recursively. org.json errors are rethrown as this package's
 * JSONException. Each nextValue call consumes the next value of the text, so repeated calls read
 * successive values.
 */
package com.evrevia.util.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Reads JSON text into {@link JsonObject}, {@link JsonArray}, String, Boolean, Integer, Long,
 * Double and {@link JsonObject#NULL}. The text is read by org.json's tokener.
 */
public class JsonParser {

	private final JSONTokener tokener;

	public JsonParser(String json) {
		tokener = new JSONTokener(json);
	}

	/** Reads the next value of the text. */
	public Object nextValue() throws JSONException {
		try {
			return convert(tokener.nextValue());
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Same as {@link #nextValue()}. */
	public Object parse() throws JSONException {
		return nextValue();
	}

	private static Object convert(Object value) throws org.json.JSONException {
		// Both Java null and org.json's NULL become JsonObject.NULL, so a converted tree never
		// holds Java null.
		if (value == null || value == JSONObject.NULL) {
			return JsonObject.NULL;
		}
		if (value instanceof JSONObject) {
			JSONObject source = (JSONObject) value;
			JsonObject result = new JsonObject();
			// Members are added in the order keys() yields them, and that order becomes the
			// JsonObject's iteration order.
			Iterator<String> keys = source.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, convert(source.get(key)));
			}
			return result;
		}
		if (value instanceof JSONArray) {
			JSONArray source = (JSONArray) value;
			JsonArray result = new JsonArray();
			for (int i = 0; i < source.length(); i++) {
				result.add(convert(source.get(i)));
			}
			return result;
		}
		// Strings, booleans and numbers pass through in the boxed type the tokener produced.
		return value;
	}
}
