/*
 * Holds one name/value pair for an HTML form submission, kept exactly as given.
 */
package com.evrevia.web;

public class FormField {
	private String name, value;
	
	public FormField(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
}
