/*
 * Declares what every map target must provide: turning a geocache or waypoint into a launchable
 * intent, and reporting whether the target can currently be used.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.ui.listeners.waypoint.Waypoint;

public interface MapAppProvider {

    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache);

    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint);

    public boolean isAvailable();

}
