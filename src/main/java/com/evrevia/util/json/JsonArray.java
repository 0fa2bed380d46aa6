/*
 * An ArrayList of parsed JSON values with typed getters by index. Every getter first bounds-checks
 * through require, then hands the element and its index to JsonValues, which converts it or throws
 * a JSONException naming that index.
 */
package com.evrevia.util.json;

import java.util.ArrayList;

/**
 * A JSON array. A JSON null is held as {@link JsonObject#NULL}.
 */
public class JsonArray extends ArrayList<Object> {

	public JsonArray() {
	}

	/**
	 * An out-of-range index becomes a JSONException rather than an IndexOutOfBoundsException; with
	 * size 3 and index 5 the message reads "index 5 out of range [0..3)".
	 */
	private Object require(int index) throws JSONException {
		if (index < 0 || index >= size()) {
			throw new JSONException("index " + index + " out of range [0.." + size() + ")");
		}
		return get(index);
	}

	public int length() {
		return size();
	}

	/** Adds all values of the other array at the end of this one. */
	public void append(JsonArray other) {
		addAll(other);
	}

	public String getString(int index) throws JSONException {
		return JsonValues.toString(require(index), index);
	}

	public int getInt(int index) throws JSONException {
		// The long is narrowed with a plain cast, so a value beyond int range wraps instead of
		// failing.
		return (int) JsonValues.toLong(require(index), index);
	}

	public long getLong(int index) throws JSONException {
		return JsonValues.toLong(require(index), index);
	}

	public double getDouble(int index) throws JSONException {
		return JsonValues.toDouble(require(index), index);
	}

	public boolean getBoolean(int index) throws JSONException {
		return JsonValues.toBoolean(require(index), index);
	}

	public JsonObject getJsonObject(int index) throws JSONException {
		return JsonValues.toObject(require(index), index);
	}

	public JsonArray getJsonArray(int index) throws JSONException {
		return JsonValues.toArray(require(index), index);
	}

	public JsonObject getObject(int index) throws JSONException {
		return getJsonObject(index);
	}

	public JsonArray getArray(int index) throws JSONException {
		return getJsonArray(index);
	}

	@Override
	public String toString() {
		// Goes through JsonWriter.write, so nested objects, arrays and NULL come out as JSON text.
		return JsonWriter.write(this);
	}
}
