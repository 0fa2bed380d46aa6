/*
 * Plain preference whose only added behaviour is recolouring its title row when it is bound.
 */
package com.evrevia.ui.preferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

public class Preference extends android.preference.Preference {

    public Preference(Context context) {
        super(context);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(PreferenceViewUtils.applyTitleColor(view));
    }

    /**
     * Only delegates to super, so attaching to the hierarchy behaves exactly as in the platform
     * class.
     */
    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
    }
}
