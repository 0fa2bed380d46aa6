/*
 * Text-entry preference that labels its dialog buttons with the app's own ok and cancel strings,
 * and tints its title when the row is bound.
 */
package com.evrevia.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrevia.R;

public class EditTextPreference extends com.afollestad.materialdialogs.prefs.MaterialEditTextPreference {

	/**
	 * Both strings are loaded in every constructor, and the button-text getters return them in
	 * place of any texts set on the preference.
	 */
	private String okText, cancelText;

    @Override
	public CharSequence getNegativeButtonText() {
		return getCancelText();
	}

    @Override
	public CharSequence getPositiveButtonText() {
		return getOkText();
	}	

	/**
	 * Each constructor loads the labels again after super, because the getters read these fields.
	 */
	public EditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		okText = context.getString(R.string.ok);
		cancelText = context.getString(R.string.cancel);
	}

	public EditTextPreference(Context context) {
		super(context);

		okText = context.getString(R.string.ok);
		cancelText = context.getString(R.string.cancel);
	}

    /**
     * The title colour is applied to the row view before the library binds it.
     */
    @Override
	protected void onBindView(View view) {
		super.onBindView(PreferenceViewUtils.applyTitleColor(view));
	}

	public String getOkText() {
		return okText;
	}

	public String getCancelText() {
		return cancelText;
	}
}
