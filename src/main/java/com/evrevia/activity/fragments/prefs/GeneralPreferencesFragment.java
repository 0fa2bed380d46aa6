/*
 * Preference screen that the base class builds from the preferences_general XML resource.
 */
package com.evrevia.activity.fragments.prefs;

import com.evrevia.R;

public class GeneralPreferencesFragment extends BasePreferenceFragment {
    public GeneralPreferencesFragment() {
        super(R.xml.preferences_general);
    }
}
