/*
 * Base for settings screens that loads the preference XML resource whose id the subclass passes
 * in. The id is kept in saved state through the Persisted field and restored in onCreate before
 * the XML is loaded.
 */
package com.evrevia.activity.fragments.prefs;

import android.os.Bundle;

import com.evrevia.annotation.Persisted;
import com.evrevia.inject.binding.BundleInjector;
import com.evrevia.inject.binding.BundleStateSaver;

public class BasePreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
    @Persisted
    private Integer xmlRes;

    /**
     * Subclasses supply no-argument constructors that pass their resource id here.
     */
    public BasePreferenceFragment(int xmlRes) {
        this.xmlRes = xmlRes;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        BundleStateSaver.saveToBundle(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring comes before the load below, so xmlRes already holds the saved value when
        // addPreferencesFromResource runs.
        if (savedInstanceState != null) {
            BundleStateSaver.restoreFromBundle(this, savedInstanceState);
        } else if (getActivity().getIntent().getExtras() != null) {
            BundleInjector.injectFromBundle(this, getActivity().getIntent().getExtras());
        }

        addPreferencesFromResource(xmlRes);
    }
}
