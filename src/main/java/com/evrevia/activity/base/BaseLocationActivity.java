/*
 * Subscribes screens to the app's location updates while they are in the foreground: the listener
 * is added in onResume and removed in onPause, and each value reaches onLocationChanged through
 * onChanged. If camera and storage permissions are not all granted on resume, the screen instead
 * starts the splash screen with its own intent attached and finishes.
 */
package com.evrevia.activity.base;

import android.content.Intent;
import android.location.Location;

import com.evrevia.MainApplication;
import com.evrevia.activity.SplashScreenActivity;
import com.evrevia.util.CameraStoragePermissions;
import com.evrevia.util.ObservableValue;

public abstract class BaseLocationActivity extends BaseActivity implements ObservableValue.Observer<Location> {
    @Override
    public void onChanged(Location newValue) {
        onLocationChanged(newValue);
    }

    /**
     * Called with each location update; subclasses override it.
     */
    public void onLocationChanged(Location location) {
        // default : no update
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no update is delivered once the activity starts pausing.
        MainApplication.getInstance().removeLocationListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CameraStoragePermissions.allGranted()) {
            MainApplication.getInstance().addLocationListener(this);
        } else {
            // CLEAR_TOP removes activities above an existing splash instance in the task; the
            // current intent is stored under the destination extra key.
            startActivity(new Intent(this, SplashScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("com.evrevia.extra.destination_intent", getIntent()));
            finish();
        }
    }
}
