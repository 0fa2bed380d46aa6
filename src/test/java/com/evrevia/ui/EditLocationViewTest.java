/*
 * Drives EditLocationView through its degrees-and-minutes fields. Typing into the EditText fields
 * updates view.coordinates with no other call needed. setLatLon parses a text and fills the
 * fields. An unreadable field puts the parse_error string into detected_coords while the
 * coordinates keep their last good value. In the first test a checked latitude toggle gives a
 * positive latitude and an unchecked longitude toggle a negative longitude.
 */
package com.evrevia.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Coordinate entry as the waypoint and coordinate dialogs use it: the view opens on the degrees and
 * minutes form, and what is typed there becomes the view's coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLocationViewTest {

    /**
     * Only sets the text; the view reacts to that change by itself, which is why the tests read
     * coordinates straight after typing.
     */
    private static void type(EditLocationView view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    @Test
    public void degreesAndMinutesTypedInBecomeTheCoordinates() {
        EditLocationView view = new EditLocationView(RuntimeEnvironment.getApplication());
        ((ToggleButton) view.findViewById(R.id.lat_dm_dir)).setChecked(true);
        ((ToggleButton) view.findViewById(R.id.lon_dm_dir)).setChecked(false);

        // Minutes are split into whole minutes and thousandths, so 07 and 404 mean 07.404 minutes:
        // 7.404 / 60 = 0.1234 and 35.130 / 60 = 0.5855.
        type(view, R.id.lat_dm_deg, "48");
        type(view, R.id.lat_dm_min, "07");
        type(view, R.id.lat_dm_min2, "404");
        type(view, R.id.lon_dm_deg, "011");
        type(view, R.id.lon_dm_min, "35");
        type(view, R.id.lon_dm_min2, "130");

        // 48° 07.404' N is 48.1234, 11° 35.130' W is -11.5855.
        assertEquals(48.1234, view.coordinates.latitude.getSignedDegrees(), 1e-6);
        assertEquals(-11.5855, view.coordinates.longitude.getSignedDegrees(), 1e-6);
    }

    @Test
    public void givenCoordinatesFillTheDegreesAndMinutesFields() {
        EditLocationView view = new EditLocationView(RuntimeEnvironment.getApplication());

        // The slash separates latitude from longitude. The fields get back padded text: two digits
        // for latitude degrees, three for longitude.
        view.setLatLon("N 48 07.404 / E 011 35.130");

        assertEquals("48", ((EditText) view.findViewById(R.id.lat_dm_deg)).getText().toString());
        assertEquals("07", ((EditText) view.findViewById(R.id.lat_dm_min)).getText().toString());
        assertEquals("404", ((EditText) view.findViewById(R.id.lat_dm_min2)).getText().toString());
        assertEquals("011", ((EditText) view.findViewById(R.id.lon_dm_deg)).getText().toString());
        // E gives a positive longitude, 11 + 35.130 / 60.
        assertEquals(11.5855, view.coordinates.longitude.getSignedDegrees(), 1e-6);
    }

    @Test
    public void unreadableInputShowsTheParseErrorAndKeepsTheLastCoordinates() {
        EditLocationView view = new EditLocationView(RuntimeEnvironment.getApplication());
        // A known good position is set first so the test can tell that a failed parse keeps it
        // rather than clearing it.
        view.setLatLon("N 48 07.404 / E 011 35.130");

        // One unreadable field is enough to fail the whole parse.
        type(view, R.id.lat_dm_deg, "x");

        assertEquals(view.getContext().getString(R.string.parse_error),
                ((TextView) view.findViewById(R.id.detected_coords)).getText().toString());
        assertEquals(48.1234, view.coordinates.latitude.getSignedDegrees(), 1e-6);
    }
}
