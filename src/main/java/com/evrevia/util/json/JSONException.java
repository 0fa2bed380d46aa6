/*
 * Wraps parse, missing-value and type errors in one checked exception; the cause form reuses the
 * cause's message.
 */
package com.evrevia.util.json;

/**
 * Thrown when JSON text can't be read, or a value is missing or of another type.
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
