/*
 * Rounds incoming headings to multiples of 5 degrees, wraps them with +360 and modulo, and calls
 * onHeadingChanged only when the result moves at least 2.5 from the stored heading.
 */
package com.evrevia.compass;

import com.evrevia.util.ObservableValue;

public abstract class QuantizedHeading implements ObservableValue.Observer {
	public float heading = 0;

	@Override
	public void onChanged(Object newValue) {
		update((Float) newValue);
	}

	public void update(Float value) {
		final float QUANT = 5;
		/** Round the product up */
		Float newHeading = (float) (QUANT * (double) Math.round((value + (QUANT / 2.0)) / QUANT));
		// E.g. 358 rounds to 360, which the modulo maps to 0.
		newHeading = (newHeading + 360) % 360;
		if (Math.abs(newHeading - heading) >= QUANT / 2) {
			heading = newHeading;
			onHeadingChanged(heading);
		}
	}

	public abstract void onHeadingChanged (Float newHeading);

}
