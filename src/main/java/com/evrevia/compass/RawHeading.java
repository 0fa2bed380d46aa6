/*
 * Passes each Float heading from an observed value straight through, storing it in heading and
 * calling onHeadingChanged with no rounding or filtering.
 */
package com.evrevia.compass;

import com.evrevia.util.ObservableValue;

public abstract class RawHeading implements ObservableValue.Observer {
	public float heading = 0;

	@Override
	public void onChanged(Object newValue) {
		update((Float)newValue);
	}

	public void update (Float newHeading) {
		heading = newHeading;
		onHeadingChanged(newHeading);
	}

	public abstract void onHeadingChanged (Float newHeading);
}
