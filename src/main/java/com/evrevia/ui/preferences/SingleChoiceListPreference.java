/*
 * List preference whose dialog cancel button uses the app's cancel string, and whose title row is
 * recoloured when it is bound.
 */
package com.evrevia.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrevia.R;

public class SingleChoiceListPreference extends com.afollestad.materialdialogs.prefs.MaterialListPreference {

	/**
	 * Loaded in both constructors; only the negative button text is replaced, so the positive text
	 * stays as the library provides it.
	 */
	private String cancelText;

	@Override
	public CharSequence getNegativeButtonText() {
		return getCancelText();
	}

	public String getCancelText() {
		return cancelText;
	}

	public SingleChoiceListPreference(Context context) {
		super(context);

		cancelText = context.getString(R.string.cancel);
	}

	public SingleChoiceListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		cancelText = context.getString(R.string.cancel);
	}

	/**
	 * The title colour is applied to the row view before the library binds it.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(PreferenceViewUtils.applyTitleColor(view));
	}
}
