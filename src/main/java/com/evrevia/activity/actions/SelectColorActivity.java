package com.evrevia.activity.actions;

import android.graphics.Color;
import android.os.Bundle;

import c.a.a.a.g_2;
import core.app.Constants.Actions;
import core.app.Constants.Prefs;
import core.app.helper.Settings;
import core.app.state.SaveState;
import core.app.ui.base.HostActivity;

public class SelectColorActivity extends HostActivity implements g_2.b_2 {
    public static final int defaultBlue = Color.parseColor("#2196F3");
    public static final int defaultPurple = Color.parseColor("#673AB7");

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

    @SaveState public String primaryColorKey, secondaryColorKey;


    @Override
    public void a(g_2 dialog, int color) {
        if (primaryColorKey != null)
            Settings.prefs.edit().putInt(primaryColorKey, color).apply();
    }

    @Override
    public void b(g_2 dialog, int color) {
        if (secondaryColorKey != null)
            Settings.prefs.edit().putInt(secondaryColorKey, color).apply();
    }

    @Override
    public void a(g_2 dialog) {
        finish();
    }

    @Override
    public void b(g_2 dialog) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        int defaultPrimaryColor=2;
        int defaultSecondaryColor;
        int theme;
        if (action.equalsIgnoreCase(Actions.SELECT_COLOR)) {
            theme=2131755150;
            defaultSecondaryColor=defaultBlue;
            primaryColorKey = Prefs.PRIMARY_COLOR;
            secondaryColorKey = Prefs.SECONDARY_COLOR;

        } else if (action.equalsIgnoreCase(Actions.SELECT_ALT_COLOR)) {
            theme=2131756058;
            defaultSecondaryColor=defaultPurple;
            primaryColorKey = Prefs.ALT_PRIMARY_COLOR;
            secondaryColorKey = Prefs.ALT_SECONDARY_COLOR;

        } else {
            finish();
            return;
        }

        int currentSecondaryColor = Settings.prefs.getInt(secondaryColorKey, defaultSecondaryColor);
        int currentPrimaryColor = Settings.prefs.getInt(primaryColorKey, defaultPrimaryColor);


        g_2.a_2 colorPicker = new g_2.a_2(this, theme);
        colorPicker.a(false).b(false).a(paletteColors, null).a(currentSecondaryColor).b(currentPrimaryColor).k();
    }
}
