/*
 * Mutable int holder; code sharing one instance sees each other's count changes.
 */
package com.evrevia.util;

public class IntHolder {
		
	int count;

	public IntHolder(int c) {
		count = c;
	}
	public void setCount(int c) {
		count = c;
	}
	
	public int getCount() {
		return count;
	}

}
