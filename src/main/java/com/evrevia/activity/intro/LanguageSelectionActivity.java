/*
 * On first start shows a language dialog that can't be cancelled. OK stores the value at the
 * chosen index of language_values and recreates the screen. The recreated screen finds the
 * preference set and forwards to the dashboard, clearing the activities above it, and every later
 * start forwards at once.
 */
package com.evrevia.activity.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.activity.DashboardActivity;
import com.evrevia.activity.base.BaseNoDisplayActivity;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.PreferenceMigrator;

/**
 * Asks for the app language on the first start, then goes on to the dashboard. The language counts as
 * chosen once its preference holds a value.
 */
public class LanguageSelectionActivity extends BaseNoDisplayActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        themeResId = ThemeUtils.getStyleId("NoDisplay");
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPreferences = PreferenceMigrator.getPrefs();

        // show language dialog
        if (!sharedPreferences.contains(PrefKeys.languagePref)) {


            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.select_language_for_X, getString(R.string.app_name)));
            // The names array and language_values are indexed together, so both need the same
            // order and length.
            builder.items(getResources().getTextArray(R.array.language_names));
            builder.positiveText(R.string.ok);
            // Neither back nor a tap outside closes the dialog, so the only way on is choosing a
            // language.
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            builder.autoDismiss(true);
            // Item 0 is preselected, and returning true accepts any tap as the selection, which
            // onPositive reads back with getSelectedIndex.
            builder.itemsCallbackSingleChoice(0, (dialog, itemView, position, text) -> true);
            builder.onPositive((dialog, which) -> {

                        // commit writes before recreate runs, so the recreated onCreate finds the
                        // key and takes the forwarding branch.
                        PreferenceMigrator.getPrefs().edit().putString(PrefKeys.languagePref, getResources().getStringArray(R.array.language_values)[dialog.getSelectedIndex()]).commit();

                        // The locale is applied as the screen is made again, which then goes on
                        // to the dashboard.
                        recreate();
                    });
            builder.show();
        } else {

            // The intro of the version this screen comes from isn't part of this one; it went on
            // to the dashboard once it had nothing to show.
            startActivity(new Intent(this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            finish();
            return;
        }
    }


}
