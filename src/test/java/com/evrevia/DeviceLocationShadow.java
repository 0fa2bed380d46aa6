/*
 * Replaces LocationManager's GpsStatus listener methods so that registering always succeeds. Added
 * listeners are kept in a set and removed from it on request.
 */
package com.evrevia;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Host setting: a device accepts GpsStatus listeners from an app that targets SDK 30 or lower,
 * as this one does; Robolectric's LocationManager refuses them on every SDK above 30.
 * Registered in robolectric.properties.
 */
@Implements(LocationManager.class)
public class DeviceLocationShadow extends ShadowLocationManager {
    /**
     * A set, so adding the same listener twice keeps one entry and a single removal clears it.
     */
    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        // Returns true, as a device does for an accepted listener.
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
