package com.evrevia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.evrevia.R;
import com.evrevia.activity.base.BaseActivity;

/**
 * The on-screen flashlight, for devices without a camera flash or when the preference forces it: a
 * white screen at full brightness that stays on until it is tapped or left.
 */
public class FlashlightActivity extends BaseActivity {

    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flashlight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
    }

    public void doClose(View v) {
        finish();
    }
}
