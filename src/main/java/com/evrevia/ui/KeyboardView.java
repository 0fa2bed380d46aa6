/*
 * A custom on-screen keyboard for entering coordinates, bearings and distances, loaded from a
 * keyboard XML resource. Layout stretches it to the full width and repositions its keys so each
 * row has five equal slots, with the save key taking two. bindToEditText gives a field a focus
 * listener that rewrites a few special keys for that field's mode when it gains focus. The
 * keyboard and the current mode are shared by all bound fields, so the keys show the setup left by
 * the most recent mode switch.
 */
package com.evrevia.ui;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.evrevia.R;

public class KeyboardView extends android.inputmethodservice.KeyboardView {
	private Keyboard keyboard;
	/**
	 * Width the keys were last laid out for; -1 makes the first non-zero width trigger a layout.
	 */
	private int keyboardWidth = -1;
	
	public enum LocationInputMode {
		INVALID,
		LAT,
		LON,
		BEARING,
		DISTANCE,
		SIMPLE_LOCATION,
		SIMPLE_LOCATION_WITH_DECIMAL
	}
	/**
	 * Starts as INVALID, so the first bound field with any other mode that gains focus applies its
	 * key setup.
	 */
	private LocationInputMode locationMode = LocationInputMode.INVALID;
	
	public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initKeyboard();
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initKeyboard();
	}

	public KeyboardView(Context context) {
		this(context, null);
	}

	private void initKeyboard() {
		keyboard = new Keyboard(getContext(), R.xml.location_keyboard);
		setKeyboard(keyboard);

		setPreviewEnabled(false);
		setBackgroundColor(0);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// always take the full available width
		int exactSpec = MeasureSpec.getSize(widthMeasureSpec);
		
		// The spec's width is kept whatever its mode; only the height of this measurement is used.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(exactSpec, getMeasuredHeight());
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Skips passes before the view has a size, and rebuilds the key geometry only when the
		// width changes.
		if (getWidth() == 0) return;
		if (keyboardWidth != getWidth()) {
			keyboardWidth = getWidth();
			
			// we want 5 keys on a row, ignoring gaps
			int keyboardWidth = this.keyboardWidth / 5;
			
			// Example: at 1080 px each slot is 216 px and the save key 432 px; each next key
			// starts after the previous key's width plus its gap.
			int pos = 0;
			for (Keyboard.Key k : getKeyboard().getKeys()) {
				// a key at x == 0 starts a new row
				if (k.x == 0) {
					pos = 0;
				}
				// A row's first key gets 0 again, so row starts are still found on later width
				// changes.
				k.x = pos;
				k.width = keyboardWidth;
				
				// the save key is twice the size
				if (k.label.equals(getResources().getString(R.string.save))) {
					k.width *= 2;
				}
				
				pos += k.width + k.gap;
			}
			invalidateAllKeys();
		}
	}

	public void bindToEditText(final EditText edit, final LocationInputMode mode) {
		edit.setSingleLine();
		edit.setSelectAllOnFocus(true);
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			// Blanks a key: empty label, no text and the single key code -999.
			private void clearKey(Keyboard.Key key) {
				key.label = "";
				key.text = null;
				key.codes = new int[] {-999};
			}

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Keys are rewritten only when the mode switches; losing focus never changes them.
				if (locationMode.equals(mode)) return;
				
				if (hasFocus) {
					// Blanks the five keys that latitude and longitude mode use for directions,
					// degree, space and decimal point.
					if (mode.equals(LocationInputMode.SIMPLE_LOCATION)) {
						// remove location specific keys
						clearKey(keyboard.getKeys().get(0));
						clearKey(keyboard.getKeys().get(5));
						clearKey(keyboard.getKeys().get(10));
						clearKey(keyboard.getKeys().get(15));
						clearKey(keyboard.getKeys().get(16));
						
						invalidateAllKeys();
					} else if (mode.equals(LocationInputMode.DISTANCE) ||
							mode.equals(LocationInputMode.BEARING) || 
							mode.equals(LocationInputMode.SIMPLE_LOCATION_WITH_DECIMAL)) {
						// remove location specific keys
						clearKey(keyboard.getKeys().get(0));
						clearKey(keyboard.getKeys().get(5));
						clearKey(keyboard.getKeys().get(10));
						clearKey(keyboard.getKeys().get(15));
						
						keyboard.getKeys().get(16).label = ".";
						keyboard.getKeys().get(16).text = ".";
						
						invalidateAllKeys();
					} else if (mode.equals(LocationInputMode.LAT) || mode.equals(LocationInputMode.LON)) {
						// Latitude puts the north and south strings on the keys at list positions
						// 0 and 5, longitude the west and east ones; the "__" key types a space.
						keyboard.getKeys().get(0).label = (mode.equals(LocationInputMode.LAT) ?
								getResources().getString(R.string.north_abr) :
								getResources().getString(R.string.west_abr));
						keyboard.getKeys().get(0).text = (mode.equals(LocationInputMode.LAT) ?
								getResources().getString(R.string.north_abr) :
								getResources().getString(R.string.west_abr));
						keyboard.getKeys().get(5).label = (mode.equals(LocationInputMode.LAT) ?
								getResources().getString(R.string.south_abr) :
								getResources().getString(R.string.east_abr));
						keyboard.getKeys().get(5).text = (mode.equals(LocationInputMode.LAT) ?
								getResources().getString(R.string.south_abr) :
								getResources().getString(R.string.east_abr));
						
						keyboard.getKeys().get(10).label = "°";
						keyboard.getKeys().get(10).text = "°";
						
						keyboard.getKeys().get(15).label = "__";
						keyboard.getKeys().get(15).text = " ";
						
						keyboard.getKeys().get(16).label = ".";
						keyboard.getKeys().get(16).text = ".";
						
						invalidateAllKeys();
					}
					// Recorded whenever focus is gained, also for a mode with no branch above,
					// such as INVALID, which leaves the keys unchanged.
					locationMode = mode;
				}
			}
		});
	}
}
