/*
 * Asks for confirmation when either of two live map options is switched on. A dialog explains the
 * limit, and choosing cancel writes false back and unchecks the box, while confirm keeps the value
 * true. The listener is registered in onStart and removed in onStop, so it reacts only between
 * those calls.
 */
package com.evrevia.activity.fragments.prefs;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.ui.preferences.CheckBoxPreference;
import com.evrevia.util.PreferenceMigrator;

public class GcComPreferencesFragment extends BasePreferenceFragment {
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly, so an unreferenced
     * listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
            if (key.equals(ResourceHelper.PrefKeys.showFoundOnLiveMapPref)) {
                // Only a switch to true opens the dialog, and turning the option off passes
                // silently.
                if (prefs.getBoolean(key, false)) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dashboard_live_map)
                            .content(R.string.advice_live_map_limit_found)
                            .cancelable(false)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    // Writing false fires this listener again with the same key,
                                    // but getBoolean then returns false, so no second dialog
                                    // opens. setChecked keeps the on-screen box in step with the
                                    // stored value.
                                    prefs.edit().putBoolean(key, false).apply();
                                    ((CheckBoxPreference) GcComPreferencesFragment.this.findPreference(key)).setChecked(false);
                                }
                            })
                            .show();
                }
            } else if (key.equals(ResourceHelper.PrefKeys.showOwnedOnLiveMapPref)) {
                // Same flow as above, using the advice text for the owned option.
                if (prefs.getBoolean(key, false)) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dashboard_live_map)
                            .content(R.string.advice_live_map_limit_owned)
                            .cancelable(false)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    prefs.edit().putBoolean(key, false).apply();
                                    ((CheckBoxPreference) GcComPreferencesFragment.this.findPreference(key)).setChecked(false);
                                }
                            })
                            .show();
                }
            }
        }
    };

    public GcComPreferencesFragment() {
        super(R.xml.preferences_gc_com);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the listener is registered at most once while
        // the screen is visible.
        PreferenceMigrator.getPrefs().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceMigrator.getPrefs().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }
}
