/*
 * Lets the user pick a colour pair with no layout of its own. onCreate maps the intent action to a
 * pair of preference keys and a fallback secondary colour, then shows the primary chooser
 * preselected with the stored primary value. onColorSelection drives the rest: a primary pick is
 * stored and opens an accent chooser preselected with currentSecondaryColor, and an accent pick is
 * stored and finishes the screen. The keys are set in onCreate before any selection can arrive,
 * and a pick made while its key is null is dropped rather than written.
 */
package com.evrevia.activity.actions;

import android.graphics.Color;
import android.os.Bundle;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.evrevia.R;
import com.evrevia.activity.base.BaseNoDisplayActivity;
import com.evrevia.annotation.Persisted;
import com.evrevia.util.PreferenceMigrator;

/**
 * Display-less screen that lets the user pick a primary and then a secondary colour, chosen by the
 * intent action, and stores both under that action's preference keys.
 */
public class SelectColorActivity extends BaseNoDisplayActivity implements ColorChooserDialog.ColorCallback {
    /** Intent actions that start this screen. */
    public static final class Actions {
        public static final String SELECT_COLOR = "com.evrevia.action.SELECT_COLOR";
        public static final String SELECT_ALT_COLOR = "com.evrevia.action.SELECT_ALT_COLOR";
    }

    /** Preference keys of the two colour pairs. */
    public static final class Prefs {
        public static final String PRIMARY_COLOR = "com.evrevia.general.primary_color";
        public static final String SECONDARY_COLOR = "com.evrevia.general.secondary_color";
        public static final String ALT_PRIMARY_COLOR = "com.evrevia.general.alt_primary_color";
        public static final String ALT_SECONDARY_COLOR = "com.evrevia.general.alt_secondary_color";
    }

    public static final int defaultBlue = Color.parseColor("#2196F3");
    public static final int defaultPurple = Color.parseColor("#673AB7");

    /**
     * Both choosers get this same array as their only colour set, passed to customColors with null
     * sub-colours.
     */
    public static final int[] paletteColors = new int[]{
            Color.parseColor("#F44336"),
            Color.parseColor("#E91E63"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#673AB7"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#03A9F4"),
            Color.parseColor("#00BCD4"),
            Color.parseColor("#009688"),
            Color.parseColor("#4CAF50"),
            Color.parseColor("#8BC34A"),
            Color.parseColor("#CDDC39"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#FFC107"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#FF5722"),
            Color.parseColor("#795548"),
            Color.parseColor("#9E9E9E")
    };

    /**
     * Set from the intent action in onCreate. An unknown action leaves them null and finishes
     * before any chooser opens.
     */
    @Persisted public String primaryColorKey, secondaryColorKey;
    /**
     * Read once in onCreate, so the accent chooser preselects the stored secondary even after a
     * new primary has just been stored.
     */
    private int currentSecondaryColor;


    /**
     * The primary chooser comes first; choosing there opens the secondary (accent) chooser, and
     * choosing there closes the screen.
     */
    @Override
    public void onColorSelection(ColorChooserDialog dialog, int color) {
        // The two dialogs are told apart only by accent mode, which their builders set: false for
        // the primary chooser and true for the secondary one.
        if (!dialog.isAccentMode()) {
            onPrimaryColorSelected(color);
            new ColorChooserDialog.Builder(this, R.string.select_secondary_color)
                    .accentMode(true).customColors(paletteColors, null).preselect(currentSecondaryColor).show();
        } else {
            onSecondaryColorSelected(color);
            // Finishes only after the secondary value has been queued by apply, so the pair is
            // written before the screen closes.
            onDismissed();
        }
    }

    /**
     * Writes asynchronously with apply, under whichever key onCreate chose, for example
     * PRIMARY_COLOR for SELECT_COLOR.
     */
    public void onPrimaryColorSelected(int color) {
        if (primaryColorKey != null)
            PreferenceMigrator.getPrefs().edit().putInt(primaryColorKey, color).apply();
    }

    public void onSecondaryColorSelected(int color) {
        if (secondaryColorKey != null)
            PreferenceMigrator.getPrefs().edit().putInt(secondaryColorKey, color).apply();
    }

    public void onDismissed() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        int defaultPrimaryColor=2;
        int defaultSecondaryColor;
        // The match ignores case, so an action that differs only in letter case still selects a
        // pair.
        if (action.equalsIgnoreCase(Actions.SELECT_COLOR)) {
            defaultSecondaryColor=defaultBlue;
            primaryColorKey = Prefs.PRIMARY_COLOR;
            secondaryColorKey = Prefs.SECONDARY_COLOR;

        } else if (action.equalsIgnoreCase(Actions.SELECT_ALT_COLOR)) {
            defaultSecondaryColor=defaultPurple;
            primaryColorKey = Prefs.ALT_PRIMARY_COLOR;
            secondaryColorKey = Prefs.ALT_SECONDARY_COLOR;

        } else {
            // Any other action ends the screen with no dialog and no write.
            finish();
            return;
        }

        // The fallback applies only while the key has never been written; for example
        // SELECT_ALT_COLOR with nothing stored preselects defaultPurple in the accent chooser.
        currentSecondaryColor = PreferenceMigrator.getPrefs().getInt(secondaryColorKey, defaultSecondaryColor);
        int currentPrimaryColor = PreferenceMigrator.getPrefs().getInt(primaryColorKey, defaultPrimaryColor);

        // A recreated screen keeps the chooser the fragment manager restores.
        if (savedInstanceState == null) {
            new ColorChooserDialog.Builder(this, R.string.select_primary_color)
                    .accentMode(false).customColors(paletteColors, null).preselect(currentPrimaryColor).show();
        }
    }
}
