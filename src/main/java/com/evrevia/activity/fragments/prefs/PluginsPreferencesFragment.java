/*
 * Lists plugins on a settings screen that is rebuilt on every resume. It first adds an entry that
 * opens a store page for downloading plugins, then one entry for each installed package whose name
 * starts with the plugin prefix.
 */
package com.evrevia.activity.fragments.prefs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceScreen;

import com.evrevia.R;
import com.evrevia.ui.preferences.Preference;
import com.evrevia.util.ErrorDialogs;

public class PluginsPreferencesFragment extends BasePreferenceFragment {
    public PluginsPreferencesFragment() {
        super(R.xml.preferences_plugins);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPlugins();
    }

    private void loadPlugins() {
        PreferenceScreen ps = getPreferenceScreen();
        if (ps != null) {
            // Clearing first keeps repeated resumes from adding duplicate entries, and it also
            // removes anything loaded from the XML.
            ps.removeAll();

            Preference getPlugins = new Preference(getActivity(), null);
            getPlugins.onAttachedToHierarchy(getPreferenceManager());
            getPlugins.setTitle(getString(R.string.download_plugins));
            getPlugins.setSummary(getString(R.string.open_play_to_download_plugins));

            // Each intent is set only if some activity can handle it. The fallback is checked
            // second, so when both resolve the fallback wins, and when neither resolves the entry
            // stays but has no intent.
            Intent playIntent = ErrorDialogs.buildPlayIntent(getActivity());
            if (playIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                getPlugins.setIntent(playIntent);
            }
            playIntent = ErrorDialogs.buildFallbackIntent(getActivity());
            if (playIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                getPlugins.setIntent(playIntent);
            }

            ps.addPreference(getPlugins);

            PackageManager pm = getActivity().getPackageManager();
            for (PackageInfo pf : pm.getInstalledPackages(PackageManager.GET_META_DATA)) {
                // This is a prefix match, so any package name starting with this text is listed.
                // These entries get no intent and only show the label, description and icon.
                if (pf.applicationInfo.packageName.startsWith("com.evrevia.plugin")) {
                    Preference pref = new Preference(getActivity(), null);
                    pref.onAttachedToHierarchy(getPreferenceManager());
                    pref.setTitle(pf.applicationInfo.loadLabel(pm));
                    pref.setSummary(pf.applicationInfo.loadDescription(pm));
                    pref.setIcon(pf.applicationInfo.loadIcon(pm));

                    ps.addPreference(pref);
                }
            }
        }
    }
}
