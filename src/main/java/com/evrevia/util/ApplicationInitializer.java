/*
 * Provides a static initialize hook whose body is empty, so calling it has no effect.
 */
package com.evrevia.util;

import com.evrevia.MainApplication;

public class ApplicationInitializer {
	
    public static void initialize (MainApplication instance_) {
    	// Intentionally does nothing.
    }
}
