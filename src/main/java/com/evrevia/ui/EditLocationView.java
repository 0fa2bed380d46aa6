/*
 * A LinearLayout for entering a latitude and longitude, either as plain text with bearing and
 * distance or as degree and minute fields with hemisphere toggles, keeping the parsed result in
 * the public coordinates field. The format spinner picks which input group is visible. Text
 * watchers and toggle listeners call updateCoordinatesFromFields after each edit, which rebuilds a
 * Position and shows it, or a parse-error message, in detectedCoordsView. showCoordinates goes the
 * other way, writing a Position into the fields with updates switched off, then reparsing once. A
 * custom on-screen keyboard sends its keys here through the OnKeyboardActionListener callbacks.
 */
package com.evrevia.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.annotation.InjectView;
import com.evrevia.inject.binding.ViewInjector;
import com.evrevia.compass.LocationService;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.Position;
import com.evrevia.util.TraceLog;

public class EditLocationView extends LinearLayout implements android.inputmethodservice.KeyboardView.OnKeyboardActionListener, CompoundButton.OnCheckedChangeListener {
	@InjectView(id=R.id.loc_format) private Spinner locFormatSpinner;

	// simple
	@InjectView(id=R.id.input_plain) private View plainInputView;
	@InjectView(id=R.id.lat_plain) private EditText latPlainEdit;
	@InjectView(id=R.id.lon_plain) private EditText lonPlainEdit;
	@InjectView(id=R.id.bearing) private EditText bearingEdit;
	@InjectView(id=R.id.distance) private EditText distanceEdit;
	@InjectView(id=R.id.dist_unit) private Spinner distanceUnitSpinner;

	// degrees minutes
	@InjectView(id=R.id.input_dm) private View dmInputView;
	@InjectView(id=R.id.lat_dm_deg) private EditText latDmDegEdit;
	@InjectView(id=R.id.lon_dm_deg) private EditText lonDmDegEdit;
	@InjectView(id=R.id.lat_dm_min) private EditText latDmMinEdit;
	@InjectView(id=R.id.lon_dm_min) private EditText lonDmMinEdit;
	@InjectView(id=R.id.lat_dm_min2) private EditText latDmMin2Edit;
	@InjectView(id=R.id.lon_dm_min2) private EditText lonDmMin2Edit;
	@InjectView(id=R.id.lat_dm_dir) private ToggleButton latDmDirToggle;
	@InjectView(id=R.id.lon_dm_dir) private ToggleButton lonDmDirToggle;

	// degrees decimal
	@InjectView(id=R.id.lat_d_deg) private EditText latDDegEdit;
	@InjectView(id=R.id.lat_d_deg2) private EditText latDDeg2Edit;
	@InjectView(id=R.id.lon_d_deg) private EditText lonDDegEdit;
	@InjectView(id=R.id.lon_d_deg2) private EditText lonDDeg2Edit;
	@InjectView(id=R.id.lat_d_dir) private ToggleButton latDDirToggle;
	@InjectView(id=R.id.lon_d_dir) private ToggleButton lonDDirToggle;

	// buttons etc
	@InjectView(id=R.id.detected_coords) 	private TextView detectedCoordsView;
	/**
	 * Keyboard bound to each input field with an input mode by bindToEditText; its key presses
	 * come back through onKey and onText.
	 */
	@InjectView(id=R.id.keyboard_view) 		private KeyboardView keyboardView;
	@InjectView(id=R.id.update_online) 		private View updateOnlineView; // wrapping view
	@InjectView(id=R.id.chk_update_online) 	private CheckBox updateOnlineCheck;

	/**
	 * Invoked by onKey for the done key (-3) with a null view, and only when detectedCoordsView
	 * does not show the parse error; it must be set through setSaveListener before that key is
	 * pressed.
	 */
	private View.OnClickListener saveListener;

	/**
	 * Waypoint stored by setLocation; the -2 key refills the fields from it.
	 */
	private Location location;
	/**
	 * Last successfully parsed position; a parse failure in updateCoordinatesFromFields leaves the
	 * previous value in place.
	 */
	public Position coordinates = new Position(new int[] {0,0});

	/**
	 * Guard read by updateCoordinatesFromFields and the text watchers; showCoordinates clears it
	 * while it fills fields, so each setText neither reparses a half-filled form nor moves focus.
	 */
	private boolean updatesEnabled = true;

	/**
	 * Regex for a literal dot, used to split formatted minutes into whole and fractional parts; an
	 * unescaped dot would match every character.
	 */
	private String decimalSeparatorRegex = "\\.";

	public EditLocationView(Context context) {
		super(context);

		inflateLayout(context);
	}

	/**
	 * The layout is chosen from the application context's current orientation and inflated into
	 * this view. If field injection throws, the exception is only logged, and any field left
	 * uninjected stays null for setupViews.
	 */
	private void inflateLayout(Context context) {
		View child;

		if (MainApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			child = LayoutInflater.from(context).inflate(R.layout.dialog_editlocation_land, this);
		} else {
			child = LayoutInflater.from(context).inflate(R.layout.dialog_editlocation, this);
		}
		try {
			ViewInjector.injectChildViews(this, child);
		} catch (Exception ex) {
			TraceLog.logException(ex);
		}

		setupViews(MainApplication.getAppContext().getResources().getConfiguration().orientation);
	}

	public void setUpdateOnlineVisibility(boolean visible) {
		updateOnlineView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setupViews(int orientation) {
		// Shows only the input group at the selected spinner position, refills it from coordinates
		// and focuses its first latitude field; the order of mInputViews must match the order of
		// the spinner entries.
		AdapterView.OnItemSelectedListener onLocFormatSelectChange = new AdapterView.OnItemSelectedListener() {
			View[] mInputViews = new View[] {
					plainInputView,
					dmInputView,
			};

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				for (View v : mInputViews)
					v.setVisibility(View.GONE);
				mInputViews[position].setVisibility(View.VISIBLE);

				// refill fields
				showCoordinates(coordinates);

				// set focus
				switch (position) {
					case 0:
						latPlainEdit.requestFocus();
						break;
					case 1:
						latDmDegEdit.requestFocus();
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		};
		locFormatSpinner.setOnItemSelectedListener(onLocFormatSelectChange);

		keyboardView.setOnKeyboardActionListener(this);
		keyboardView.bindToEditText(latPlainEdit, KeyboardView.LocationInputMode.LAT);
		keyboardView.bindToEditText(lonPlainEdit, KeyboardView.LocationInputMode.LON);

		// bearing, distance
		keyboardView.bindToEditText(bearingEdit, KeyboardView.LocationInputMode.BEARING);
		keyboardView.bindToEditText(distanceEdit, KeyboardView.LocationInputMode.DISTANCE);

		keyboardView.bindToEditText(latDmDegEdit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(lonDmDegEdit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(latDmMinEdit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(lonDmMinEdit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(latDmMin2Edit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(lonDmMin2Edit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);

		keyboardView.bindToEditText(latDDegEdit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(latDDeg2Edit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(lonDDegEdit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);
		keyboardView.bindToEditText(lonDDeg2Edit, KeyboardView.LocationInputMode.SIMPLE_LOCATION);

		// link up degree/min fields
		linkFields(latDmDegEdit, null, latDmMinEdit, 2); // N 12°...
		// Each linked field moves focus to the next one once its text reaches the given length, so
		// typing runs through latitude degrees, minutes and minute fraction, then on to longitude;
		// the last longitude field wraps back to latitude degrees.
		linkFields(latDmMinEdit, latDmDegEdit, latDmMin2Edit, 2); // N 12° 34...
		linkFields(latDmMin2Edit, latDmMinEdit, lonDmDegEdit, 3); // N 12° 34.567...
		linkFields(lonDmDegEdit, null, lonDmMinEdit, 3); // E 123°...
		linkFields(lonDmMinEdit, lonDmDegEdit, lonDmMin2Edit, 2); // E 123° 45...
		linkFields(lonDmMin2Edit, lonDmMinEdit, latDmDegEdit, 3); // E 123° 45.678...

		linkFields(latDDegEdit, null, latDDeg2Edit, 2); // N 12°...
		linkFields(latDDeg2Edit, latDDegEdit, lonDDegEdit, 5); // N 12.34567...
		linkFields(lonDDegEdit, null, lonDDeg2Edit, 3); // E 123°...
		linkFields(lonDDeg2Edit, lonDDegEdit, latDDegEdit, 5); // E 123.45678...

		// update coords on field changes
		watchField(latPlainEdit);
		// Plain, bearing and distance fields only trigger a reparse on change; their watchers
		// never move focus.
		watchField(lonPlainEdit);
		watchField(bearingEdit);
		watchField(distanceEdit);

		keyboardView.bindToEditText(latPlainEdit, KeyboardView.LocationInputMode.LAT);
		keyboardView.bindToEditText(lonPlainEdit, KeyboardView.LocationInputMode.LON);

		keyboardView.bindToEditText(bearingEdit, KeyboardView.LocationInputMode.BEARING);
		keyboardView.bindToEditText(distanceEdit, KeyboardView.LocationInputMode.DISTANCE);

		// Keeps the cursor position when a plain field regains focus instead of selecting its
		// whole text.
		latPlainEdit.setSelectAllOnFocus(false);
		lonPlainEdit.setSelectAllOnFocus(false);

		// Flipping any hemisphere toggle reparses the fields through onCheckedChanged.
		latDmDirToggle.setOnCheckedChangeListener(this);
		lonDmDirToggle.setOnCheckedChangeListener(this);
		latDDirToggle.setOnCheckedChangeListener(this);
		lonDDirToggle.setOnCheckedChangeListener(this);

		// preselect the degrees/minutes format without animation
		locFormatSpinner.setSelection(1, false);

		// preselect the distance unit from the units preference
		boolean imperialUnitsPref = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.imperialUnitsPref, true);
		// Selects the entry whose text is exactly "ft" when the imperial preference is set (it
		// defaults to true), otherwise "m"; if no entry matches, the spinner keeps its current
		// selection.
		for (int i=0; i < distanceUnitSpinner.getCount(); ++i) {
			String item = distanceUnitSpinner.getItemAtPosition(i).toString();
			if (item.equals(imperialUnitsPref  ? "ft" : "m")) {
				distanceUnitSpinner.setSelection(i, false);
				break;
			}
		}

		// Initial focus on latitude degrees matches the degrees and minutes format preselected
		// above.
		latDmDegEdit.requestFocus();
	}

	/**
	 * Writes coord into the fields of the selected format. The previous updatesEnabled value is
	 * saved and restored instead of being set to true, so an outer disabled state survives. The
	 * final updateCoordinatesFromFields reparses the fields, so coordinates ends up as what the
	 * fields now hold rather than coord itself.
	 */
	private void showCoordinates(Position coord) {
		boolean tmpUpdate = updatesEnabled;
		updatesEnabled = false; 	// prevent infinite loop

		switch (locFormatSpinner.getSelectedItemPosition()) {
			case 0: // Simple
				latPlainEdit.setText(coord.latitude.toString());
				lonPlainEdit.setText(coord.longitude.toString());
				break;
			case 1: // DM
				latDmDegEdit.setText(coord.latitude.formatDegrees());
				lonDmDegEdit.setText(coord.longitude.formatDegrees());
				// split up minutes
				String latMins[] = coord.latitude.formatMinutes().split(decimalSeparatorRegex);
				latDmMinEdit.setText(latMins[0]);
				latDmMin2Edit.setText(latMins[1]);

				String lonMins[] = coord.longitude.formatMinutes().split(decimalSeparatorRegex);
				lonDmMinEdit.setText(lonMins[0]);
				lonDmMin2Edit.setText(lonMins[1]);
				// set direction toggles
				latDmDirToggle.setChecked(coord.latitude.hemisphere.equals(getContext().getString(R.string.north_abr)));
				// A checked toggle means north or east, compared against the localized
				// abbreviations; updateCoordinatesFromFields reads the toggles back the same way.
				lonDmDirToggle.setChecked(coord.longitude.hemisphere.equals(getContext().getString(R.string.east_abr)));
				break;

		}

		updatesEnabled = tmpUpdate;
		updateCoordinatesFromFields();
	}

	/**
	 * Rebuilds coordinates from the fields of the selected format and shows the result in
	 * detectedCoordsView. Any exception while parsing shows the parse-error string instead and
	 * keeps the old coordinates; onKey checks for that string before it saves.
	 */
	private void updateCoordinatesFromFields() {
		if (!updatesEnabled)
			return;

		try {
			switch (locFormatSpinner.getSelectedItemPosition()) {
				case 0: // Simple
					coordinates = new Position(latPlainEdit.getText().toString(), lonPlainEdit.getText().toString());
					break;

				case 1: // DM
					String latDeg = latDmDegEdit.getText().toString();
					String latMin = latDmMinEdit.getText().toString();
					String latMin2 = latDmMin2Edit.getText().toString();
					String lonDeg = lonDmDegEdit.getText().toString();
					String lonMin = lonDmMinEdit.getText().toString();
					String lonMin2 = lonDmMin2Edit.getText().toString();
					String latDir = latDmDirToggle.isChecked() ? getContext().getString(R.string.north_abr) : getContext().getString(R.string.south_abr);
					String lonDir = lonDmDirToggle.isChecked() ? getContext().getString(R.string.east_abr) : getContext().getString(R.string.west_abr);

					// For example, with north checked and fields 12, 34 and 567, the latitude text
					// is the north abbreviation followed by " 12 34.567".
					coordinates = new Position(
							latDir + " " + latDeg + " " + latMin + "." + latMin2,
							lonDir + " " + lonDeg + " " + lonMin + "." + lonMin2
					);

					break;

				case 2: // DDD
					latDeg = latDDegEdit.getText().toString();
					latMin2 = latDDeg2Edit.getText().toString();
					lonDeg = lonDDegEdit.getText().toString();
					lonMin2 = lonDDeg2Edit.getText().toString();
					latDir = latDDirToggle.isChecked() ? getContext().getString(R.string.north_abr) : getContext().getString(R.string.south_abr);
					lonDir = lonDDirToggle.isChecked() ? getContext().getString(R.string.east_abr) : getContext().getString(R.string.west_abr);

					// Decimal degrees join in the same way: with fields 12 and 34567 the result is
					// the hemisphere abbreviation followed by " 12.34567".
					coordinates = new Position(
							latDir + " " + latDeg + "." + latMin2,
							lonDir + " " + lonDeg + "." + lonMin2
					);

					break;

				default:
					// shouldn't happen, but initialize with some default value:
					// N 0.0, W 0.0
					coordinates = new Position("N 0.0", "W 0.0");
					break;
			}

			detectedCoordsView.setText(coordinates.toString());
		} catch (Exception ex) {
			// Hoppla, some kind of parse error...
			detectedCoordsView.setText(getContext().getString(R.string.parse_error));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean state) {
		updateCoordinatesFromFields();
	}

	/**
	 * Stores location for the -2 key; the fields themselves are filled from
	 * LocationService.lastLocation, turned into text and parsed again by setLatLon.
	 */
	public void setLocation(Location location) {
		this.location = location;
		setLatLon(new Position(LocationService.lastLocation).toString());
	}

	/**
	 * Expects latitude and longitude separated by a slash. A null string, a missing half or
	 * unparsable text falls back to 0.0, 0.0 before the fields are refilled.
	 */
	public void setLatLon(String latLon) {
		try {
			String parts[] = latLon.split("/");
			coordinates = new Position(parts[0].trim(), parts[1].trim());
		} catch (Exception ex) {
			coordinates = new Position(0.0, 0.0);
		}
		showCoordinates(coordinates);
	}

	public void setSaveListener(final OnClickListener saveListener) {
		this.saveListener = saveListener;
	}

	/**
	 * Sends the keyboard text as one multi-character KeyEvent dispatched through this layout to
	 * the focused field.
	 */
	@Override
	public void onText(CharSequence text) {

		long eventTime = System.currentTimeMillis();
		KeyEvent event = new KeyEvent(eventTime, text.toString(), 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		dispatchKeyEvent(event);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		long eventTime = System.currentTimeMillis();
		// Only a key-down event is built; no matching key-up is dispatched.
		KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

		// Negative codes are actions handled here: -1 fills from the last device location, -2 from
		// the stored waypoint, -3 saves. Any other negative code is ignored, and non-negative
		// codes go to the focused field as key events.
		if (primaryCode < 0) {
			if (primaryCode == -1) {
				// fill with current location
				showCoordinates(new Position(LocationService.lastLocation));
			} else if (primaryCode == -2) {
				// fill with waypoint location
				showCoordinates(new Position(location));
			} else if (primaryCode == -3) {
				// Done / OK
				if (detectedCoordsView.getText().toString().equals(getContext().getString(R.string.parse_error)))
					return;

				// save
				saveListener.onClick(null);
			}
		} else {
			dispatchKeyEvent(event);
		}
	}

	@Override
	public void onPress(int primaryCode) { }

	@Override
	public void onRelease(int primaryCode) { }

	@Override
	public void swipeDown() { }

	@Override
	public void swipeLeft() { }

	@Override
	public void swipeRight() { }

	@Override
	public void swipeUp() { }

	/**
	 * cursorWatch becomes the watcher's advanceLength, the exact text length at which focus jumps
	 * to nextField.
	 */
	private void linkFields(EditText field, EditText prevField, EditText nextField, int cursorWatch) {
		field.addTextChangedListener(new CoordinateTextWatcher(field, prevField, nextField, cursorWatch));
	}

	private void watchField(EditText field) {
		field.addTextChangedListener(new CoordinateTextWatcher(field));
	}

	public boolean isUpdateOnlineChecked() {
		return (updateOnlineCheck.getVisibility() == View.VISIBLE && updateOnlineCheck.isChecked());
	}

	/**
	 * Reparses the coordinates after every edit. For linked fields it also moves focus on when the
	 * text length equals advanceLength; an advanceLength of -1 turns advancing off.
	 */
	private class CoordinateTextWatcher implements TextWatcher {
		private final EditText editText;
		private final int advanceLength;
		private final EditText nextField;


		/**
		 * no auto advance to the next field
		 *
		 * @param editText my field
		 */
		public CoordinateTextWatcher(EditText editText) {
			this.editText = editText;

			this.nextField = null;
			this.advanceLength = -1;
		}

		public CoordinateTextWatcher(EditText editText, EditText prevField, EditText nextField, int advanceLength) {
			this.editText = editText;

			this.nextField = nextField;
			this.advanceLength = advanceLength;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Returns early while showCoordinates fills the fields, so text set by code neither
			// reparses nor moves focus.
			if (!updatesEnabled)
				return;

			// The check tests equality, so text longer than advanceLength does not advance; with
			// advanceLength 2, typing the second digit of "12" moves focus on.
			if (advanceLength > 0) {
				// this is only true, if current field has max length
				if (editText.getText().length() == advanceLength) {
					// handle auto focus
					focusView(nextField);
				}
			}

			// update coordinates after each change
			updateCoordinatesFromFields();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}

	private void focusView(View view) {
		if (view != null)
			view.requestFocus();
	}
}
