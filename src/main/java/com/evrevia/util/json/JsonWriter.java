/*
 * A fluent builder that forwards every call to one org.json JSONStringer and turns org.json errors
 * into this package's JSONException. The stringer enforces the order of calls, so a key outside an
 * object or an unmatched end call fails. toString returns the stringer's text. The static write
 * method turns a whole JsonObject or JsonArray tree into text by feeding it through value(Object).
 */
package com.evrevia.util.json;

import org.json.JSONStringer;

import java.util.Map;

/**
 * Writes JSON text in the manner of org.json's JSONStringer, which does the work:
 * {@code object().key("a").value(1).endObject()}; {@link #toString()} gives the text.
 */
public class JsonWriter {

	/**
	 * All calls write to this one stringer, so one JsonWriter builds one document.
	 */
	private final JSONStringer stringer = new JSONStringer();

	public JsonWriter object() throws JSONException {
		try {
			stringer.object();
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JsonWriter beginObject() throws JSONException {
		return object();
	}

	public JsonWriter endObject() throws JSONException {
		try {
			stringer.endObject();
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JsonWriter array() throws JSONException {
		try {
			stringer.array();
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JsonWriter beginArray() throws JSONException {
		return array();
	}

	public JsonWriter endArray() throws JSONException {
		try {
			stringer.endArray();
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JsonWriter key(String name) throws JSONException {
		try {
			stringer.key(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	/** Writes a value; a {@link JsonObject} or {@link JsonArray} is written whole. */
	public JsonWriter value(Object value) throws JSONException {
		try {
			// An object is written member by member, and each member value is written recursively,
			// so the map's order is kept.
			if (value instanceof JsonObject) {
				stringer.object();
				for (Map.Entry<String, Object> member : ((JsonObject) value).entrySet()) {
					stringer.key(member.getKey());
					value(member.getValue());
				}
				stringer.endObject();
			} else if (value instanceof Object[] || value instanceof Iterable) {
				stringer.array();
				for (Object element : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (Iterable<?>) value) {
					value(element);
				}
				stringer.endArray();
			} else if (value == JsonObject.NULL) {
				stringer.value(null);
			} else {
				// Strings, numbers and booleans are left to the stringer's own quoting and number
				// rules.
				stringer.value(value);
			}
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JsonWriter value(long value) throws JSONException {
		try {
			stringer.value(value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JsonWriter value(double value) throws JSONException {
		try {
			stringer.value(value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public JsonWriter value(boolean value) throws JSONException {
		try {
			stringer.value(value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return stringer.toString();
	}

	/** The JSON text of a whole object or array. */
	static String write(Object value) {
		// Each call uses a fresh writer, so calls made through nested toString methods share no
		// stringer state.
		try {
			return new JsonWriter().value(value).toString();
		} catch (JSONException e) {
			// On failure, a container falls back to the identity form "ClassName@hash", because
			// calling its own toString here would recurse back into write; any other value falls
			// back to String.valueOf.
			if (value instanceof JsonObject || value instanceof JsonArray) {
				return value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
			}
			return String.valueOf(value);
		}
	}
}
