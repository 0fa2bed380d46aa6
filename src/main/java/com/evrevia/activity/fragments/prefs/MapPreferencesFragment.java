/*
 * Preference screen that the base class builds from the preferences_map XML resource.
 */
package com.evrevia.activity.fragments.prefs;

import com.evrevia.R;

public class MapPreferencesFragment extends BasePreferenceFragment {
    public MapPreferencesFragment() {
        super(R.xml.preferences_map);
    }
}
