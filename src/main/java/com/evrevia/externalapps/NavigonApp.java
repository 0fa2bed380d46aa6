/*
 * Launches Navigon through the inherited intent with coordinate extras and the inherited
 * action-based availability check.
 */
package com.evrevia.externalapps;

public class NavigonApp extends MapApp {

    @Override
    String getAction() {
        return "android.intent.action.navigon.START_PUBLIC";
    }

}
