/*
 * Preference screen that the base class builds from the preferences_language XML resource.
 */
package com.evrevia.activity.fragments.prefs;

import com.evrevia.R;

public class LanguagePreferencesFragment extends BasePreferenceFragment {
    public LanguagePreferencesFragment() {
        super(R.xml.preferences_language);
    }
}
