/*
 * Starts Sygic driving navigation to a geocache or waypoint through a com.sygic.aura coordinate
 * URI. The target is offered when either of two Sygic packages is installed. The overrides replace
 * every inherited step that would call getAction.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.integration.externalapps.helper.AppAvailability;
import com.evrevia.ui.listeners.waypoint.Waypoint;

public class SygicApp extends MapApp {

    @Override
    public boolean isAvailable() {
        return AppAvailability.isPackageInstalled("com.sygic.aura") || AppAvailability.isPackageInstalled("com.sygic.aura_voucher");
    }

    // The coordinate URI takes longitude before latitude.
    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        String uri = "com.sygic.aura://coordinate|" + geocache.getLongitude() + "|" + geocache.getLatitude() + "|drive";
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        String uri = "com.sygic.aura://coordinate|" + waypoint.getLongitude() + "|" + waypoint.getLatitude() + "|drive";
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    String getAction() {
        throw new UnsupportedOperationException();
    }

}
