/*
 * Mutable boolean holder, letting code that shares one instance read and change the same flag.
 */
package com.evrevia.util;

public class Flag {
	
	boolean enabled; 

	public Flag(boolean enabled) {
		super();
		this.enabled = enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}

}
