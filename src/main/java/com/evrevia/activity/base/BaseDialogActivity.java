/*
 * Dialog-styled base: it forces the dialog theme before BaseActivity.onCreate reads themeResId,
 * then, once the wrapper layout is set, gives the wrapper root a themed dark background and pads
 * the content 20 dp on every side.
 */
package com.evrevia.activity.base;

import android.os.Bundle;
import android.view.View;

import com.evrevia.R;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.ScreenUtils;

public abstract class BaseDialogActivity extends BaseLocationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be assigned before super.onCreate, which is where BaseActivity applies themeResId.
        themeResId = ThemeUtils.getStyleId("Dialog.ForActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        View contentView = findViewById(android.R.id.content);

        // 20 dp converted to pixels for the current screen density.
        int padding = ScreenUtils.dpToPx(20.0F);

        findViewById(R.id.adwrapper_root).setBackgroundDrawable(DrawableCache.get(ThemeUtils.getThemedDrawable(R.drawable.background_holo_dark)));

        // set padding
        contentView.setPadding(padding, padding, padding, padding);
    }
}
