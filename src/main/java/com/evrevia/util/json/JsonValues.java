/*
 * Static converters that take a raw member value together with its key or index. Each one returns
 * the value in the wanted Java type or throws a JSONException that names that position. Numbers
 * and strings cross over in both directions, but objects and arrays must already be a JsonObject
 * or a JsonArray.
 */
package com.evrevia.util.json;

/**
 * Type conversions shared by {@link JsonObject} and {@link JsonArray}, in the manner of
 * org.json: numbers may come as strings and the other way round.
 */
final class JsonValues {

	private JsonValues() {
	}

	private static JSONException mismatch(Object where, Object value, String type) {
		// For key age holding "abc", the message reads "value abc at age is not a number".
		return new JSONException("value " + value + " at " + where + " is not " + type);
	}

	static String toString(Object value, Object where) {
		// Never throws, because any value becomes text: NULL gives "null" and the number 5 gives
		// "5".
		return String.valueOf(value);
	}

	static long toLong(Object value, Object where) throws JSONException {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				// A numeric string is parsed as a double and truncated toward zero, so "3.9" gives
				// 3 and "-2.5" gives -2.
				return (long) Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				// falls through to the mismatch below
			}
		}
		throw mismatch(where, value, "a number");
	}

	static double toDouble(Object value, Object where) throws JSONException {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				// Any string Double.parseDouble accepts is read, so "1e3" gives 1000.0.
				return Double.parseDouble((String) value);
			} catch (NumberFormatException e) {
				// falls through to the mismatch below
			}
		}
		throw mismatch(where, value, "a number");
	}

	static boolean toBoolean(Object value, Object where) throws JSONException {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Strings are matched ignoring case, so "TRUE" and "False" are accepted; any other value
		// fails, including the numbers 1 and 0.
		if ("true".equalsIgnoreCase(String.valueOf(value))) {
			return true;
		}
		if ("false".equalsIgnoreCase(String.valueOf(value))) {
			return false;
		}
		throw mismatch(where, value, "a boolean");
	}

	static JsonObject toObject(Object value, Object where) throws JSONException {
		if (value instanceof JsonObject) {
			return (JsonObject) value;
		}
		throw mismatch(where, value, "an object");
	}

	static JsonArray toArray(Object value, Object where) throws JSONException {
		if (value instanceof JsonArray) {
			return (JsonArray) value;
		}
		throw mismatch(where, value, "an array");
	}
}
