/*
 * Supplies the default launch path for external map apps: an intent carrying the subclass's action
 * string with latitude and longitude extras. The target is offered only when some installed app
 * handles that action. Subclasses that need only this behaviour override getAction alone; the
 * others replace buildIntent and isAvailable.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.integration.externalapps.helper.AppAvailability;
import com.evrevia.ui.listeners.waypoint.Waypoint;

public abstract class MapApp implements MapAppProvider {

    @Override
    public boolean isAvailable() {
        return AppAvailability.isIntentActionSupported(getAction());
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        Intent i = new Intent(getAction());
        i.putExtra("latitude", geocache.getLatitude());
        i.putExtra("longitude", geocache.getLongitude());
        return i;
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        Intent i = new Intent(getAction());
        i.putExtra("latitude", waypoint.getLatitude());
        i.putExtra("longitude", waypoint.getLongitude());

        return i;
    }

    /**
     * Package-private, so only classes in this package can define the action.
     */
    abstract String getAction();
}
