/*
 * A LinkedHashMap of members, iterated in insertion order, with typed getters by key that go
 * through require and JsonValues in the same way as JsonArray. Two sentinels tell an absent member
 * (NOT_FOUND, from getRaw) apart from a member whose JSON value is null (NULL). The string
 * constructor builds its members with JsonParser, and toString writes them back with JsonWriter.
 */
package com.evrevia.util.json;

import java.util.LinkedHashMap;

/**
 * A JSON object: its members in the order read. A JSON null is held as {@link #NULL}.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

	/** What {@link #getRaw(String)} returns for a member that isn't there. */
	public static final Object NOT_FOUND = new Object() {
		@Override
		public String toString() {
			return "NOT_FOUND";
		}
	};

	/** A JSON null; equal to null, as in org.json. */
	public static final Object NULL = new Object() {
		@Override
		public boolean equals(Object o) {
			// Counts as equal to Java null and to itself, so NULL.equals(null) is true.
			return o == null || o == this;
		}

		@Override
		public int hashCode() {
			// Zero is also what Objects.hashCode gives for null, so this matches the null-equality
			// above.
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	};

	public JsonObject() {
	}

	public JsonObject(String json) throws JSONException {
		// The first value of the text is read; a top-level array or scalar such as "[1]" is
		// rejected below.
		Object value = new JsonParser(json).nextValue();
		if (!(value instanceof JsonObject)) {
			throw new JSONException("not a JSON object");
		}
		// The parsed object's members are copied in, in their iteration order.
		putAll((JsonObject) value);
	}

	/** The member's value, or {@link #NOT_FOUND} when there is no such member. */
	public Object getRaw(String key) {
		// containsKey is needed because get returns null for an absent key as well; a parsed JSON
		// null is stored as NULL, so here it comes back as NULL.
		return containsKey(key) ? get(key) : NOT_FOUND;
	}

	private Object require(String key) throws JSONException {
		if (!containsKey(key)) {
			throw new JSONException("no value for " + key);
		}
		return get(key);
	}

	public String getString(String key) throws JSONException {
		return JsonValues.toString(require(key), key);
	}

	public int getInt(String key) throws JSONException {
		// The long is narrowed with a plain cast, so a value beyond int range wraps.
		return (int) JsonValues.toLong(require(key), key);
	}

	public long getLong(String key) throws JSONException {
		return JsonValues.toLong(require(key), key);
	}

	public double getDouble(String key) throws JSONException {
		return JsonValues.toDouble(require(key), key);
	}

	public boolean getBoolean(String key) throws JSONException {
		return JsonValues.toBoolean(require(key), key);
	}

	public JsonObject getJsonObject(String key) throws JSONException {
		return JsonValues.toObject(require(key), key);
	}

	public JsonArray getJsonArray(String key) throws JSONException {
		return JsonValues.toArray(require(key), key);
	}

	public JsonObject getObject(String key) throws JSONException {
		return getJsonObject(key);
	}

	public JsonArray getArray(String key) throws JSONException {
		return getJsonArray(key);
	}

	public int length() {
		return size();
	}

	@Override
	public String toString() {
		return JsonWriter.write(this);
	}
}
