/*
 * Opens the radar view through the inherited intent with coordinate extras and the inherited
 * action-based availability check.
 */
package com.evrevia.externalapps;

public class RadarApp extends MapApp {

    @Override
    String getAction() {
        return "com.google.android.radar.SHOW_RADAR";
    }

}
