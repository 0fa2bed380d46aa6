package com.evrevia.compass;

import com.evrevia.util.ObservableValue;

/**
 * This Observer takes heading angles in degrees and reports them in 4 degree
 * steps, moving to a new step only once the raw heading has passed it. The
 * reported heading lies between -180 and 180.
 */
public abstract class StableHeading implements ObservableValue.Observer {
	private Float stableHeading = null;
	public float heading = 0;
	private Float lastRaw = null;

	@Override
	public void onChanged(Object newValue) {
		update((Float) newValue);
	}

	public void update(Float compassHeading) {
		if (lastRaw == null)
        {
            lastRaw = compassHeading;
        }

		/**
		 * If the new reported heading is more than 180 degrees from the previous heading, 
		 * adjust the compass Heading by 360 degrees towards the last heading.
		 * 
		 * This should fix the transition between 0 and 359 degrees heading when they might otherwise 
		 * be adjacent. This always keeps the heading value "moving" in an unbroken arc the way the 
		 * compass device returns the real turning heading value.
		 */
		
		if (compassHeading - lastRaw > 180)
        {
            compassHeading -= 360;
        }
		else if (lastRaw - compassHeading > 180)
        {
            compassHeading += 360;
        }
		
		lastRaw = compassHeading;
		
		Float newHeading = (float) (4 * Math.round((compassHeading + 2) / 4) - 2);

		if (stableHeading == null)
		{
            stableHeading = newHeading;
        }
		else
        {
            /* new value, and the raw heading it is compared with, adjusted by 360 to avoid axis boundaries. */

            if (newHeading - stableHeading > 180)
            {
                newHeading -= 360;
                compassHeading -= 360;
            }
            else if (stableHeading - newHeading > 180)
            {
                newHeading += 360;
                compassHeading += 360;
            }

            if (newHeading - stableHeading >= 4 && compassHeading > newHeading) {
                stableHeading = newHeading;
            } else if (newHeading - stableHeading <= -4 && compassHeading < newHeading) {
                stableHeading = newHeading;
            }
        }

		heading = normalize(stableHeading);
		onHeadingChanged(heading);
	}

	public abstract void onHeadingChanged (Float newHeading);
	
	
	public static float normalize (float f) {
		while (f > +180) {f -= 360;}
		while (f < -180) {f += 360;}
		
		return f;
	}

}
