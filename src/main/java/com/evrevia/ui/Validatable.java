package com.evrevia.ui;

/**
 * Helps validating view elements.
 */
public interface Validatable {

	/**
	 * True when the element's current content is acceptable.
	 */
	public boolean isValid();
}
