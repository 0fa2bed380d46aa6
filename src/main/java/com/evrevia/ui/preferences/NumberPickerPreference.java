/*
 * Integer preference edited with one NumberPicker that is created in the constructor and reused
 * for every dialog. configureDialog detaches the picker from its previous parent and installs it
 * as the dialog's custom view. Each setter updates the field and the picker, and notifies
 * dependents when shouldDisableDependents changes. On close, the picker's value is committed only
 * when the result is positive and the change listener accepts it. Non-persistent instances keep
 * value, range and wrap in SavedState across recreation.
 */
package com.evrevia.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;

public class NumberPickerPreference extends BaseDialogPreference {

	/**
	 * Fields are parcelled as value, min, max and then wrap (as 1/0); the Parcel constructor reads
	 * them back in that order.
	 */
	private static class SavedState extends BaseSavedState {

		protected int value;
		protected int minValue;
		protected int maxValue;
		protected boolean wrapSelectorWheel;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in) {
			super(in);

			value = in.readInt();
			minValue = in.readInt();
			maxValue = in.readInt();
			wrapSelectorWheel = in.readInt() > 0;
		}

        @Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(value);
			dest.writeInt(minValue);
			dest.writeInt(maxValue);
			dest.writeInt(wrapSelectorWheel ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

            @Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Each field starts at Integer.MIN_VALUE, so the first setter call in the constructor is not
	 * skipped by the equality early-return.
	 */
	private int value = Integer.MIN_VALUE;
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MIN_VALUE;
	private boolean wrapSelectorWheel = false;
	/**
	 * One picker instance is shared by every dialog this preference opens; the dialog code
	 * synchronizes on it.
	 */
	private final NumberPicker picker;

	/**
	 * Installed on the picker in configureDialog only when non-null, and always removed again in
	 * onDialogClosed.
	 */
	private NumberPicker.OnValueChangeListener valueChangeListener;
	private NumberPicker.OnScrollListener scrollListener;

    @Override
	protected Object onGetDefaultValue(TypedArray attributes, int index) {
		return readDefaultValue(attributes, index);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
		// Styleable entries are read by position: index 1 gives the minimum (default 1) and index
		// 0 gives the maximum (default 10).
		int minValue = attributes.getInt(1, 1);
		int maxValue = attributes.getInt(0, 10);
		attributes.recycle();

		picker = createPicker(attrs);
		// The range is set on the new picker, then wrapping is turned on.
		setMinValue(minValue);
		setMaxValue(maxValue);
		setWrapSelectorWheel(true);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
		int minValue = attributes.getInt(1, 1);
		int maxValue = attributes.getInt(0, 10);
		attributes.recycle();

		picker = createStyledPicker(attrs, defStyle);
		setMinValue(minValue);
		setMaxValue(maxValue);
		setWrapSelectorWheel(true);
	}

	/**
	 * Passes null attributes, so the range falls back to the defaults 1 to 10.
	 */
	public NumberPickerPreference(Context context) {
		this(context, null);
	}

    @Override
	protected void configureDialog(MaterialDialog.Builder builder) {
		super.configureDialog(builder);

		synchronized (picker) {

			if (valueChangeListener != null)
				picker.setOnValueChangedListener(valueChangeListener);
			if (scrollListener != null)
				picker.setOnScrollListener(scrollListener);
			// Resets the picker to the stored value, so scrolling from a cancelled dialog does not
			// carry over into the next one.
			picker.setValue(value);

			// A view can have only one parent, so the reused picker is removed from the previous
			// dialog's container before it is attached again.
			if (picker.getParent() != null)
				((ViewGroup) picker.getParent()).removeView(picker);
			builder.customView(picker, true);
		}
	}

	protected NumberPicker createPicker(AttributeSet attrs) {
		return new NumberPicker(getContext(), attrs);
	}

	protected NumberPicker createStyledPicker(AttributeSet attrs, int defStyle) {
		return new NumberPicker(getContext(), attrs, defStyle);
	}

    @Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		int value;

		synchronized (picker) {
			picker.setOnValueChangedListener(null);
			picker.setOnScrollListener(null);
			value = picker.getValue();
		}

		// Commits only on a positive result the change listener accepts; setValue then persists
		// the value and updates dependents.
		if (positiveResult && callChangeListener(value))
			setValue(value);
	}

	protected Integer readDefaultValue(TypedArray attributes, int index) {
		return attributes.getInt(index, 0);
	}

    @Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Any other state type, such as DialogSavedState from the base class, goes straight to
		// super.
		if ((state == null) || !(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState savedState = (SavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());

			setValue(savedState.value);
			setMinValue(savedState.minValue);
			setMaxValue(savedState.maxValue);
			setWrapSelectorWheel(savedState.wrapSelectorWheel);
		}
	}

    @Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// A persistent preference saves only the super state, because its value is reloaded from
		// storage through onSetInitialValue.
		if (isPersistent()) {
			return superState;
		} else {
			SavedState state = new SavedState(superState);

			state.value = value;
			state.minValue = minValue;
			state.maxValue = maxValue;
			state.wrapSelectorWheel = wrapSelectorWheel;

			return state;
		}
	}

    @Override
	protected void onSetInitialValue(boolean persistedValue, Object value) {
		int defaultValue;

		// An Integer is used as is, null becomes 0, and anything else is parsed from its string
		// form; for example "7" gives 7, and non-numeric text throws NumberFormatException.
		if (value instanceof Integer)
			defaultValue = (Integer)value;
		else if (value == null)
			defaultValue = 0;
		else
			defaultValue = Integer.valueOf(value.toString());

		setValue(persistedValue ? getPersistedInt(defaultValue) : defaultValue);
	}

	/**
	 * Every setter follows one pattern: return early when the value is unchanged, and notify
	 * dependents only if shouldDisableDependents flips across the change.
	 */
	public void setMaxValue(int maxValue) {
		if (this.maxValue == maxValue)
			return;
		boolean wasDisabled = shouldDisableDependents();
		this.maxValue = maxValue;
		picker.setMaxValue(maxValue);

		boolean isDisabled = shouldDisableDependents();
		if (isDisabled != wasDisabled)
			notifyDependencyChange(isDisabled);
	}

	public void setMinValue(int minValue) {
		if (this.minValue == minValue)
			return;
		boolean wasDisabled = shouldDisableDependents();
		this.minValue = minValue;
		picker.setMinValue(minValue);

		boolean isDisabled = shouldDisableDependents();
		if (isDisabled != wasDisabled)
			notifyDependencyChange(isDisabled);
	}

	public void setValue(int value) {
		if (this.value == value)
			return;

		boolean wasDisabled = shouldDisableDependents();
		this.value = value;
		picker.setValue(value);
		// Only the value is persisted; the range and the wrap flag live in memory and in
		// SavedState.
		persistInt(value);

		boolean isDisabled = shouldDisableDependents();
		if (isDisabled != wasDisabled)
			notifyDependencyChange(isDisabled);
	}

	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		if (this.wrapSelectorWheel == wrapSelectorWheel)
			return;
		boolean wasDisabled = shouldDisableDependents();
		this.wrapSelectorWheel = wrapSelectorWheel;
		picker.setWrapSelectorWheel(wrapSelectorWheel);

		boolean isDisabled = shouldDisableDependents();
		if (isDisabled != wasDisabled)
			notifyDependencyChange(isDisabled);
	}

    @Override
	protected void onBindView(View view) {
		super.onBindView(PreferenceViewUtils.applyTitleColor(view));
	}
}
