/*
 * Preference screen that the base class builds from the preferences_storage XML resource.
 */
package com.evrevia.activity.fragments.prefs;

import com.evrevia.R;

public class StoragePreferencesFragment extends BasePreferenceFragment {
    public StoragePreferencesFragment() {
        super(R.xml.preferences_storage);
    }
}
