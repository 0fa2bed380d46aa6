/*
 * Sends a navigate-to target to the Pebble app using the inherited action, coordinate extras and
 * availability check.
 */
package com.evrevia.externalapps;

public class PebbleApp extends MapApp {

    @Override
    String getAction() {
        return "com.webmajstr.pebble_gc.NAVIGATE_TO";
    }

}
