/*
 * Tracks the device position from the GPS and network providers and publishes it as an observable
 * Location, also kept in the static lastLocation for other classes to read. Provider listeners are
 * registered when the first observer arrives and removed five seconds after the last one leaves;
 * at that point the position is saved to preferences, and the static initializer reads it back.
 * Each fix goes through updateLocation, which prefers GPS over network fixes, sets the
 * notification builder's icon and text, and notifies observers.
 */
package com.evrevia.compass;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.sync.FieldnoteUploader;
import com.evrevia.util.ObservableValue;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.Position;
import com.evrevia.util.TraceLog;

import java.util.Iterator;

public class LocationService extends ObservableValue<Location> {
	/**
	 * Guards started, which is static so the provider listeners are registered once even across
	 * several instances.
	 */
	private static final Object lock = new Object();
	private static Boolean started = false;

	/**
	 * Seeded by the static initializer and replaced on each accepted fix; SensorCompass reads it
	 * to prefer GPS bearing over the magnetic heading.
	 */
	public static Location lastLocation;

	static {
		// Coordinates are saved as raw double bits in long preferences, so both reading as zero
		// means nothing was saved, and a position of exactly 0,0 looks the same. The fallback home
		// pref holds "lat/lon" in millionths of a degree, e.g. "47500000/8500000" gives 47.5, 8.5.
		long latitude = PreferenceMigrator.getPrefs().getLong(
				ResourceHelper.PrefKeys.locationLatitudeKey, 0);
		long longtiude = PreferenceMigrator.getPrefs().getLong(
				ResourceHelper.PrefKeys.locationLongitudeKey, 0);

		if (latitude == 0 && longtiude == 0) {
			String[] defaultLocation = PreferenceMigrator.getPrefs().getString(
					ResourceHelper.PrefKeys.userHomeLocationPref, "0/0").split("/");
			lastLocation = new Location("saved");
			lastLocation.setLatitude(Double.parseDouble(defaultLocation[0]) / 1E6);
			lastLocation.setLongitude(Double.parseDouble(defaultLocation[1]) / 1E6);
		} else {
			lastLocation = new Location("saved");
			lastLocation
					.setLatitude(Double.longBitsToDouble(PreferenceMigrator.getPrefs().getLong(
							ResourceHelper.PrefKeys.locationLatitudeKey, 0)));
			lastLocation
					.setLongitude(Double.longBitsToDouble(PreferenceMigrator.getPrefs().getLong(
							ResourceHelper.PrefKeys.locationLongitudeKey, 0)));
		}
	}

	public static LocationService instance;

	private LocationListener gpsListener;
	private LocationListener networkListener;

	private LocationManager locationManager;

	private NotificationCompat.Builder notification;
	private int flags = 4096;
	private String title = "";
	final Handler handler = new Handler();

	private Context context;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	/**
	 * Reused as the buffer for getGpsStatus on each satellite-status event and read by
	 * getSatelliteSummary; null until the first such event.
	 */
	private GpsStatus gpsStatus = null;

	private GpsStatus.Listener gpsStatusListener;

	/**
	 * Builds the notification and the listeners only; nothing is requested from the
	 * LocationManager until onFirstObserver.
	 */
	public LocationService(Context context) {
		this.context = context;

		instance = this;

		Intent pointlessIntent = new Intent();
		PendingIntent pointlessPendingIntent = PendingIntent.getActivity(context, 0, pointlessIntent,
				0);

		title = context.getString(R.string.evrevia) + title;
		notification = new NotificationCompat.Builder(context).setContentTitle(title)
				.setContentText(context.getString(R.string.gps_service_started))
				.setSmallIcon(R.drawable.ic_stat_loc_net).setOngoing(true)
				.setWhen(System.currentTimeMillis()).setContentIntent(pointlessPendingIntent);

		gpsStatusListener = new GpsStatus.Listener() {
			@Override
			public void onGpsStatusChanged(int event) {
				switch (event) {
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					gpsStatus = locationManager.getGpsStatus(gpsStatus);
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					// On the first fix, republish through the provider priority in
					// useLastKnownLocation.
					useLastKnownLocation();
					TraceLog.logVerbose("First Fix!");
					break;
				}
			}
		};

		gpsListener = new LocationListener() {
			@Override
			public void onProviderEnabled(String provider) {
				gpsEnabled = true;
			}

			@Override
			public void onProviderDisabled(String provider) {
				gpsEnabled = false;
				useLastKnownLocation();
			}

			@Override
			public void onLocationChanged(Location location) {
				// A GPS fix marks GPS as on, which makes updateLocation drop non-GPS fixes while
				// the last location is GPS.
				gpsEnabled = true;
				TraceLog.logDebug("onLocationChanged");
				updateLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

		networkListener = new LocationListener() {
			@Override
			public void onProviderEnabled(String provider) {
				networkEnabled = true;
			}

			@Override
			public void onProviderDisabled(String provider) {
				networkEnabled = false;
				useLastKnownLocation();
			}

			@Override
			public void onLocationChanged(Location location) {
				// Network fixes leave networkEnabled unchanged; only provider enable/disable
				// events and onFirstObserver set it.
				updateLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

		locationManager = (LocationManager) MainApplication.getAppContext().getSystemService(
				Context.LOCATION_SERVICE);
	}

	/**
	 * Picks a source in order: enabled GPS, enabled network, then any GPS or network last-known
	 * fix, else updateLocation(null) for the saved coordinates. If a provider is flagged enabled
	 * but has no last-known fix, null is passed and the saved coordinates are used as well.
	 */
	private void useLastKnownLocation() {
		if (gpsEnabled) {
			updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			return;
		} else if (networkEnabled) {
			updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			return;
		} else if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
			updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		} else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		} else {
			// everything has failed so try saved coords
			updateLocation(null);
		}
	}

	/**
	 * Turns a fix, or null for the saved coordinates, into the current location: filters it, sets
	 * the notification icon and text by provider, stores it in lastLocation and notifies
	 * observers.
	 */
	protected void updateLocation(Location location) {

		if (location == null) {
			location = new Location("saved");
			location.setLatitude(Double.longBitsToDouble(PreferenceMigrator.getPrefs().getLong(
					ResourceHelper.PrefKeys.locationLatitudeKey, 0)));
			location.setLongitude(Double.longBitsToDouble(PreferenceMigrator.getPrefs().getLong(
					ResourceHelper.PrefKeys.locationLongitudeKey, 0)));
		}

		// If we already have a fixed position (lastLocation != null) and the
		// new location isn't gps and gps is enabled, and the last location is
		// gps, then don't use it.
		if (lastLocation != null && location.getProvider().equals("gps") == false && gpsEnabled
				&& lastLocation.getProvider().equals("gps")) {
			// A saved fallback is dropped by this check too whenever GPS is on and the last fix
			// was GPS.
			return;
		}

		try {
			if (location.getProvider().equals(
					LocationManager.NETWORK_PROVIDER)) {
				notification.setSmallIcon(R.drawable.ic_stat_loc_net);
			} else if (location.getProvider().equals(
					LocationManager.GPS_PROVIDER)) {
				notification.setSmallIcon(R.drawable.ic_stat_loc_gps);
			} else {
				notification.setSmallIcon(R.drawable.ic_stat_loc_error);
			}
		} catch (Exception ex) {
			notification.setSmallIcon(R.drawable.ic_stat_loc_error);
		}

		if (location.getProvider().equals("saved"))// if its saved location
		// show that gps has not
		// found a fix yet
		{
			notification.setContentText(context.getString(R.string.no_location_fix));
		} else {
			notification.setContentText(new Position(location).toString());
		}

		LocationService.lastLocation = location;
		// The static field is set first, so observers reading LocationService.lastLocation inside
		// their callback see the new fix.
		setValue(lastLocation);
	}

	/**
	 * Cancels a pending shutdown first, so an observer returning within five seconds keeps the
	 * existing registration. Providers the device lacks are skipped; GPS asks for at least 1 s and
	 * 1 m between updates, network 5 s and 1 m.
	 */
	@Override
	protected void onFirstObserver() {
		handler.removeCallbacksAndMessages(null);
		synchronized (lock) {
			if (started == false) {
				started = true;
				TraceLog.logDebug("LocationService started");

				if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1,
							gpsListener);
				}
				if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L,
							1, networkListener);
				}
				locationManager.addGpsStatusListener(gpsStatusListener);
			}
		}

		// isProviderEnabled may throw; any failure counts as disabled.
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			gpsEnabled = false;
		}

		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			networkEnabled = false;
		}

		// Publishes a location at once, so a new observer gets a value without waiting for a fix.
		useLastKnownLocation();
	}

	/**
	 * Waits five seconds before stopping, so a quick re-subscribe can cancel it. The runnable then
	 * stops FieldnoteUploader's worker, removes all three listeners and saves lastLocation as raw
	 * bits under the keys the static initializer reads.
	 */
	@Override
	protected void onNoObservers() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					started = false;

				}

				FieldnoteUploader.stopWorker();

				locationManager.removeUpdates(gpsListener);
				locationManager.removeUpdates(networkListener);
				locationManager.removeGpsStatusListener(gpsStatusListener);
				TraceLog.logDebug("LocationService stopped");

				PreferenceMigrator.getPrefs()
						.edit()
						.putLong(ResourceHelper.PrefKeys.locationLatitudeKey,
								Double.doubleToRawLongBits(lastLocation.getLatitude())).apply();

				PreferenceMigrator.getPrefs()
						.edit()
						.putLong(ResourceHelper.PrefKeys.locationLongitudeKey,
								Double.doubleToRawLongBits(lastLocation.getLongitude())).apply();
			}
		}, 5000);
	}

	/**
	 * Formats used and total satellites from the latest status; e.g. 5 of 8 used gives sat_X_Y
	 * with 5 and 8, and before any status event it gives 0 and 0.
	 */
	public String getSatelliteSummary() {
		if (gpsStatus == null)
        {
            return context.getString(R.string.sat_X_Y, 0, 0);
        }

		int sats = 0;
		int used = 0;
		Iterator<GpsSatellite> satIter = gpsStatus.getSatellites().iterator();
		while (satIter.hasNext()) {
			GpsSatellite satellite = satIter.next();
			if (satellite.usedInFix()) {
				used++;
			}
			sats++;
		}
		return context.getString(R.string.sat_X_Y, used, sats);
	}

}
