/*
 * Publishes a heading in degrees from the accelerometer and magnetometer, smoothed across the
 * 0/360 wrap and corrected by magnetic declination and display rotation. While the last GPS fix
 * shows movement, its bearing is published instead. Sensors are registered on the first observer
 * and unregistered 500 ms after the last one leaves, unless a new observer cancels that first.
 */
package com.evrevia.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.evrevia.util.ObservableValue;
import com.evrevia.util.ScreenUtils;

public class SensorCompass extends ObservableValue<Float> implements
		SensorEventListener {
	private final SensorManager sensorManager;
	private final LocationManager locationManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private float[] gravity;
	private float[] geomagnetic;
	private float[] rotationMatrix;
	private float[] orientation;

	/**
	 * Low-pass filtered azimuth; after each update it lies in [0, 360).
	 */
	private double smoothedAzimuth = 0;

	/**
	 * Each value is the fraction of the gap between the new and the smoothed azimuth applied per
	 * sensor event.
	 */
	private enum SmoothingLevel {
		OFF(1.0),
		WEAK(0.2),
		MEDIUM(0.1),
		STRONG(0.04);

		double val = 0;	

		private SmoothingLevel(double val) {
			this.val = val;
		}

		public double getValue () {
			return val;
		}
	}

	/**
	 * Smoothing of compass heading. Possible values:
	 * <ul>
	 * <li>1.0 = no smoothing.</li>
	 * <li>between 0 and 1 = the smaller the value, the more smoothing will be
	 * applied.</li>
	 * <li>0.0 = all updates will be ignored.</li>
	 * </ul>
	 */
	private double smoothingFactor = SmoothingLevel.STRONG.getValue();
	/**
	 * Reset on each start so declination is looked up again; stays true until a last-known
	 * location exists.
	 */
	private boolean needsDeclination = true;
	private float declination = 0;

	final Handler handler = new Handler();

	public SensorCompass(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		gravity = new float[3];
		geomagnetic = new float[3];
		rotationMatrix = new float[9];
		orientation = new float[3];
	}

	@Override
	protected void onFirstObserver() {
		// Cancel a pending delayed unregister from onNoObservers.
		handler.removeCallbacksAndMessages(null);
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, magnetometer,
				SensorManager.SENSOR_DELAY_UI);
		needsDeclination = true;
	}

	@Override
	protected void onNoObservers() {
		// Unregister with a delay, so that a new observer arriving shortly
		// afterwards can cancel it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sensorManager.unregisterListener(SensorCompass.this, accelerometer);
				sensorManager.unregisterListener(SensorCompass.this, magnetometer);
			}
		}, 500);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// GPS bearing is used when the fix is GPS, speed is at least 2 m/s and bearing is above 0;
		// a bearing of exactly 0 falls through to the sensors.
		Location lastLocation = LocationService.lastLocation;
		// Prefer movement direction over compass
		if (lastLocation != null && lastLocation.getProvider().equals("gps")
				&& lastLocation.getSpeed() >= 2 /*m/s*/
				&& lastLocation.getBearing() > 0) {
			setValue(lastLocation.getBearing() % 360);
			return;
		}

		// Otherwise fall back to compass
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Each event updates only its own sensor's vector; the other keeps its last reading.
			System.arraycopy(event.values, 0, gravity, 0, 3);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			break;
		}

		// Returns false when the vectors can't yield a matrix, as before both sensors have
		// reported; nothing is published then.
		if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity,
				geomagnetic)) {
			SensorManager.getOrientation(rotationMatrix, orientation);
			// orientation[0] is the azimuth in radians, so this is about -180 to 180 degrees.
			double tempAzimuth = Math.toDegrees(orientation[0]);

			if (needsDeclination) {
				Location myLoc = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (myLoc == null) {
					myLoc = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (myLoc != null) {
					GeomagneticField field = new GeomagneticField(
							(float) myLoc.getLatitude(),
							(float) myLoc.getLongitude(),
							(float) myLoc.getAltitude(),
							System.currentTimeMillis());
					declination = field.getDeclination();
					needsDeclination = false;
				}
			}
			
			if (smoothedAzimuth < 0)
			{
                smoothedAzimuth = tempAzimuth;
            }

			// E.g. smoothed 350 and raw 5: diff -345 wraps to +15, times 0.04 gives 0.6, so
			// smoothed becomes 350.6, taking the short way round the circle.
			double diff = tempAzimuth - smoothedAzimuth;
			if (diff > 180.0)
			{
                diff -= 360.0;
            }
			else if (diff < -180.0)
			{
                diff += 360.0;
            }
			diff *= smoothingFactor;

			smoothedAzimuth = (smoothedAzimuth + diff + 360) % 360;

			// add declination in degrees and device rotation
			double rotation = smoothedAzimuth + 360 + declination + ScreenUtils.getDisplayRotation();
			
			// degrees below 360
			rotation = rotation % 360;

			// E.g. smoothed 350.6 with declination 3 and a display rotation of 90 gives (350.6 +
			// 360 + 3 + 90) % 360 = 83.6.
			setValue((float)rotation);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// no-op
	}
}
