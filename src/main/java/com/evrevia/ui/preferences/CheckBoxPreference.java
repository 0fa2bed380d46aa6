/*
 * Checkbox preference that recolours its title through PreferenceViewUtils before the platform
 * binds the row.
 */
package com.evrevia.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public CheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * The title colour is applied to the row view first, and the recoloured view is then handed to
     * the normal binding.
     */
    @Override
	protected void onBindView(View view) {
		super.onBindView(PreferenceViewUtils.applyTitleColor(view));
	}
}
