package com.evrevia.activity.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;

import core.app.Constants.Prefs;
import core.app.helper.Settings;
import core.app.ui.base.BaseActivity;
import core.app.util.Utils;

public class LanguageSelectionActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        themeId = Utils.getThemeId("NoDisplay");
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPreferences = Settings.prefs;

        // show language dialog
        if (!sharedPreferences.getBoolean(Prefs.LANGUAGE_SELECTED, false)) {


            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.b_4 = getString(2131755472, Utils.getAppName());
            builder.a(getResources().getTextArray(2130903042));
            builder.d(2131755688);
            builder.H = false;
            builder.I = false;
            builder.I = false;
            builder.F = true;
            builder.N = false;
            builder.a(0, (dialog, itemView, position, text) -> true);
            builder.w = (dialog, which) -> {

                        MainApplication.prefListenerEnabled=false;
                        Settings.prefs.edit().putBoolean(Prefs.LANGUAGE_SELECTED, true).putString(Prefs.LANGUAGE, getResources().getStringArray(2130903043)[(dialog.c_4.B != null) ? dialog.c_4.K : -1]).commit();

                        MainApplication.prefListenerEnabled=true;
                        MainApplication.applyLanguage();
                    };
            builder.b();
        } else {

            startActivity(new Intent(this, IntroActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            finish();
            return;
        }
    }


}
